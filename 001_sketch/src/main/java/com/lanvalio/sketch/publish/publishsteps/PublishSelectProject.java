/*
 * Lets the user pick a project to publish. It loads the project records whose proj_type is 0,
 * sorts them by sc_id in descending order, and lists them in a RecyclerView through
 * ProjectAdapter; a guide text appears when there are none. The adapter reads the outer projects
 * list directly, and curSelected decides which row shows the check mark. ProjectItemClickListener
 * receives both the holder and the adapter. showProjectInfo swaps the list layout for an info
 * layout that shows the chosen project's default language and app name.
 */
package com.lanvalio.sketch.publish.publishsteps;

import app.core.util.MapUtil;
import app.common.util.PathUtil;
import core.shared.util.ProjectDataLoader;
import core.shared.util.ProjectItemClickListener;
import app.common.util.StringResolver;
import core.shared.util.ViewInflater;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvalio.sketch.lib.ui.CircleImageView;
import com.sketchware.tn.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

public class PublishSelectProject extends LinearLayout {

   public Context context;
   public RecyclerView projectList;
   public LinearLayout selectLayout;
   public LinearLayout informLayout;
   public TextView guideText;
   public TextView languageTitle;
   public TextView appNameTitle;
   public TextView languageText;
   public TextView appNameText;
   public ArrayList<HashMap<String, Object>> projects;

   public PublishSelectProject(Context context) {
      super(context);
      this.init(context);
   }

   public final void init(Context context) {
      this.context = context;
	  ViewInflater.inflate(this.context, this, R.layout.publish_select_project);
      // The projects must be loaded before the guide visibility check and the adapter below, since
      // both read projects.
      this.loadProjects();
      this.guideText = this.findViewById(R.id.tv_guide);
      this.guideText.setText(StringResolver.getInstance().getString(context, R.string.publish_select_project_no_projects));
      // The guide text is visible only when no project has proj_type 0.
      this.guideText.setVisibility(this.projects.isEmpty() ? View.VISIBLE : View.GONE);
      this.projectList = this.findViewById(R.id.list_projects);
      LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
      this.projectList.setLayoutManager(layoutManager);
      this.projectList.setAdapter(new PublishSelectProject.ProjectAdapter());
      this.selectLayout = this.findViewById(R.id.layout_select_project);
      this.informLayout = this.findViewById(R.id.layout_publish_inform);
      this.languageTitle = this.findViewById(R.id.tv_title_language);
      this.languageTitle.setText(StringResolver.getInstance().getString(context, R.string.publish_select_project_title_default_language));
      this.languageText = this.findViewById(R.id.tv_language);
      this.appNameTitle = this.findViewById(R.id.tv_title_app_name);
      this.appNameTitle.setText(StringResolver.getInstance().getString(context, R.string.publish_select_project_title_application_name));
      this.appNameText = this.findViewById(R.id.tv_app_name);
   }

   // Collects the projects with proj_type 0, sorted by sc_id in descending order
   public final void loadProjects() {
      // The list is rebuilt from scratch on each call, so records loaded earlier are dropped.
      this.projects = new ArrayList();
      Iterator<HashMap<String, Object>> projectIterator = ProjectDataLoader.getProjects().iterator();

      while(projectIterator.hasNext()) {
         HashMap<String, Object> projectMap = projectIterator.next();
         // A record with no proj_type counts as 0 and is listed.
         if(MapUtil.getIntOrDefault(projectMap, "proj_type", 0) == 0) {
            this.projects.add(projectMap);
         }
      }

      if(this.projects.size() > 0) {
         // The comparator sorts sc_id strings, not numbers: "10".compareTo("9") is negative
         // because '1' < '9', and negating it puts "9" before "10".
         Collections.sort(this.projects, this.new ProjectComparator());
      }

   }

   /**
    * val takes a View visibility constant such as View.VISIBLE or View.GONE. Only selectLayout
    * changes; informLayout keeps whatever visibility it had.
    */
   public void setVisibilityLayoutSelectProject(int val) {
      this.selectLayout.setVisibility(val);
   }

   /**
    * Both layouts are set here, with the selection list hidden and the info block shown.
    */
   public void showProjectInfo(String defaultLang, String appName) {
      this.selectLayout.setVisibility(View.GONE);
      this.informLayout.setVisibility(View.VISIBLE);
      this.languageText.setText(defaultLang);
      this.appNameText.setText(appName);
   }

   class ProjectComparator implements Comparator<HashMap<String, Object>> {

      @Override
      public int compare(HashMap<String, Object> map1, HashMap<String, Object> map2) {
         String scId1 = MapUtil.getString(map1, "sc_id");
         String scId2 = MapUtil.getString(map2, "sc_id");
         return scId1.compareTo(scId2)*-1;
      }
   }

   public class ProjectAdapter extends RecyclerView.Adapter<ProjectAdapter.ProjectViewHolder> {

	   /**
	    * -1 means no row is selected. The row whose position equals curSelected shows the check
	    * image, and every other row hides it.
	    */
	   public int curSelected = -1;

      @Override
      public void onBindViewHolder(PublishSelectProject.ProjectAdapter.ProjectViewHolder holder, int position) {
         // Positions index straight into the outer projects list, so that list must not change
         // between binds without the adapter being notified.
         HashMap<String, Object> projectMap = projects.get(position);
         String scId = MapUtil.getString(projectMap, "sc_id");
         // The default icon is set first, so a recycled row never keeps the previous project's
         // icon when the current project has no custom icon.
         holder.iconImage.setImageResource(R.drawable.default_icon);
         Uri iconUri = null;
		 File iconFile;

         // Fills in default version values for older projects
         if(MapUtil.getString(projectMap, "sc_ver_code").isEmpty()) {
            // Binding a row can write data: missing version values are stored through
            // updateProject, not just shown.
            projectMap.put("sc_ver_code", "1");
            projectMap.put("sc_ver_name", "1.0");
            ProjectDataLoader.updateProject(scId, projectMap);
         }

         // A sketchware_ver of zero or less is replaced with 61 and saved.
         if(MapUtil.getInt(projectMap, "sketchware_ver") <= 0) {
            projectMap.put("sketchware_ver", 61);
            ProjectDataLoader.updateProject(scId, projectMap);
         }

         if(MapUtil.getBoolean(projectMap, "custom_icon")) {
            // From API 24 on, the icon is served through FileProvider with the authority
            // "<package>.provider"; older versions use a plain file URI.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
               String authority = context.getPackageName() + ".provider";
				iconFile = new File(PathUtil.getIconsPath() + File.separator + scId, "icon.png");
               iconUri = FileProvider.getUriForFile(context, authority, iconFile);
            } else {
				iconUri = Uri.fromFile(new File(PathUtil.getIconsPath() + File.separator + scId, "icon.png"));
            }

            holder.iconImage.setImageURI(iconUri);
         }

         holder.appNameText.setText(MapUtil.getString(projectMap, "my_app_name"));
         holder.projectNameText.setText(MapUtil.getString(projectMap, "my_ws_name"));
         holder.packageNameText.setText(MapUtil.getString(projectMap, "my_sc_pkg_name"));
         holder.itemView.setTag("custom");
         holder.publishCheckImage.setVisibility(position == this.curSelected ? View.VISIBLE : View.GONE);
      }

      @Override
      public PublishSelectProject.ProjectAdapter.ProjectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         // The row is inflated with the parent so it gets layout params, and attachToRoot stays
         // false because RecyclerView attaches rows itself.
         View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.publish_select_project_list_item, parent, false);
         return new PublishSelectProject.ProjectAdapter.ProjectViewHolder(itemView);
      }

      @Override
      public int getItemCount() {
         return projects.size();
      }

      public class ProjectViewHolder extends RecyclerView.ViewHolder {

         public CircleImageView iconImage;
         public TextView projectNameText;
         public TextView appNameText;
         public TextView packageNameText;
         public ImageView publishCheckImage;
         public LinearLayout layoutProject;

         public ProjectViewHolder(View itemView) {
            super(itemView);
            this.layoutProject = itemView.findViewById(R.id.layout_project);
            this.iconImage = itemView.findViewById(R.id.img_icon);
            this.projectNameText = itemView.findViewById(R.id.project_name);
            this.appNameText = itemView.findViewById(R.id.app_name);
            this.packageNameText = itemView.findViewById(R.id.package_name);
            this.publishCheckImage = itemView.findViewById(R.id.img_publish_check);
            // The click listener gets both this holder and the adapter, so it can read the row
            // position and update the adapter's selection state.
            this.layoutProject.setOnClickListener(new ProjectItemClickListener(this, ProjectAdapter.this));
         }

      }
   }

}
