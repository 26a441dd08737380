/*
 * Shows a read-only preview of listing texts passed as intent extras: title, short description,
 * full description and release note. A fallback string replaces the release note when that extra
 * is absent. The activity also calls finish when hasPermissions is false, both on create and on
 * resume.
 */
package com.lanvalio.sketch.publish.publishsteps;

import app.core.util.CancelClickListener;
import app.common.util.StringResolver;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvalio.sketch.lib.base.BaseAppCompatActivity;
import com.sketchware.tn.R;

public class PublishPreviewDetailActivity extends BaseAppCompatActivity {

   public ImageView closeButton;
   public TextView titleText;
   public TextView shortDescText;
   public TextView fullDescText;
   public TextView releaseNoteText;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if(!this.hasPermissions()) {
         this.finish();
      }

      this.setContentView(R.layout.publish_preview_detail);
      this.closeButton = this.findViewById(R.id.img_closebtn);
      // The close image is wired to CancelClickListener with this activity.
      this.closeButton.setOnClickListener(new CancelClickListener(this));
      this.titleText = this.findViewById(R.id.tv_toptitle);
      this.titleText.setText(this.getIntent().getStringExtra("title"));
      this.shortDescText = this.findViewById(R.id.tv_short_desc);
      this.shortDescText.setText(this.getIntent().getStringExtra("short_desc"));
      this.fullDescText = this.findViewById(R.id.tv_full_desc);
      this.fullDescText.setText(this.getIntent().getStringExtra("full_desc"));
      this.releaseNoteText = this.findViewById(R.id.tv_release_note);
      // Only an absent release_note extra gets the fallback text; an extra that is present but
      // empty is shown as it is.
      if(this.getIntent().hasExtra("release_note")) {
         this.releaseNoteText.setText(this.getIntent().getStringExtra("release_note"));
      } else {
         this.releaseNoteText.setText(StringResolver.getInstance().getString(this.getApplicationContext(), R.string.publish_preview_delete_no_release_note));
      }

   }

   @Override
   public void onResume() {
      super.onResume();
      // The permission check runs again on resume, so returning to this screen without permissions
      // calls finish.
      if(!this.hasPermissions()) {
         this.finish();
      }

   }

}
