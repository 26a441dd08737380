/*
 * Shows a two-option radio group asking whether the APK should be uploaded, and preselects either
 * a given button id or the upload option. validateUploadApk is the entry point: while the group is
 * visible, it either opens an agreement dialog or tells the hosting PublishActivity to go to the
 * next step, depending on the public askAgreement flag. Both the dialog and the step change cast
 * the view's context to PublishActivity, so the view must be created with that activity as its
 * context.
 */
package com.lanvalio.sketch.publish.publishsteps;

import app.core.util.AlertDialogBuilder;
import app.common.util.StringResolver;
import app.core.util.DialogCancelListener;
import core.shared.util.UploadAgreementOkListener;
import core.shared.util.UploadRadioCheckListener;
import core.shared.util.ViewInflater;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lanvalio.sketch.publish.PublishActivity;
import com.sketchware.tn.R;

public class PublishCheckUploadApk extends LinearLayout {

   public Context context;
   public RadioGroup rg_checkUpload;
   public RadioButton r_upload;
   public RadioButton r_notUpload;
   public boolean askAgreement = true;
   public int curId;

   /**
    * checkedId is the id of a radio button inside the inflated layout, or -1 for none. It is
    * stored before initialize runs because the restore step there reads curId.
    */
   public PublishCheckUploadApk(Context context, int checkedId) {
      super(context);
      this.curId = checkedId;
      this.initialize(context);
   }

   public final void initialize(Context context) {
      this.context = context;
	  // Inflation must come first, since every findViewById below looks inside the layout attached
	  // to this view.
	  ViewInflater.inflate(this.context, this, R.layout.publish_check_upload_apk);
      this.rg_checkUpload = this.findViewById(R.id.rg_upload_apk);
      // The listener is attached before the initial setChecked call, so the RadioGroup reports
      // that first selection to it as well.
      this.rg_checkUpload.setOnCheckedChangeListener(new UploadRadioCheckListener(this));
      this.r_upload = this.findViewById(R.id.radio_upload);
      this.r_upload.setText(StringResolver.getInstance().getString(context, R.string.publish_check_upload_apk_title_radio_upload));
      this.r_notUpload = this.findViewById(R.id.radio_not_upload);
      this.r_notUpload.setText(StringResolver.getInstance().getString(context, R.string.publish_check_upload_apk_title_radio_not_upload));
      // Restores the previously checked radio button, if any
      if (this.curId != -1) {
         ((RadioButton)this.findViewById(this.curId)).setChecked(true);
      } else {
         this.r_upload.setChecked(true);
      }

   }

   public final void showUploadAgreementDialog() {
      // The cast throws ClassCastException unless this view's context is a PublishActivity.
      AlertDialogBuilder dialog = new AlertDialogBuilder((PublishActivity)this.context);
      dialog.setTitle(StringResolver.getInstance().getString(this.context, R.string.publish_check_upload_apk_title_dialog_upload_apk_agreement));
      dialog.setIcon(R.drawable.color_about_96);
      dialog.setMessage(StringResolver.getInstance().getString(this.context, R.string.publish_check_upload_apk_message_dialog_upload_apk_agreement));
      // Both button handlers receive this view and the dialog, so they can act on the view and
      // close the dialog.
      dialog.setPositiveButton(StringResolver.getInstance().getString(this.context, R.string.common_word_ok), new UploadAgreementOkListener(this, dialog));
      dialog.setNegativeButton(StringResolver.getInstance().getString(this.context, R.string.common_word_cancel), new DialogCancelListener(this, dialog));
      dialog.show();
   }

   /**
    * RadioGroup returns -1 when nothing is checked, which is the same form the constructor accepts
    * as checkedId.
    */
   public int getCheckedUploadApkRadioBtnId() {
      return this.rg_checkUpload.getCheckedRadioButtonId();
   }

   /**
    * Does nothing while the radio group is hidden. While askAgreement is true, which is its
    * initial value, the agreement dialog comes first; otherwise the activity moves straight to the
    * next step.
    */
   public void validateUploadApk() {
      if (this.rg_checkUpload.getVisibility() == VISIBLE) {
         if (this.askAgreement) {
            this.showUploadAgreementDialog();
         } else {
            ((PublishActivity)this.context).proceedToNextStep();
         }
      }

   }

}
