/*
 * Hosts a MapFragment on the full screen and reports the user's choice back to its caller as an
 * activity result. The intent's "bundleData" extras become the fragment's arguments. Closing the
 * map and tapping a marker both return RESULT_OK with a "bundleData" bundle holding section_id and
 * chapter_id, while a back press returns RESULT_OK with no bundle.
 */
package com.talranor.demo.propertychapterdetail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.talranor.demo.R;
import com.talranor.demo.common.AppCompatParent;
import com.talranor.demo.utils.Utils;
import com.talranor.plugin.maps.MapFragment;
import com.talranor.plugin.maps.model.RelatedProperties;

public class PropertyMapActivity extends AppCompatParent implements MapFragment.MapsListener {

   private Bundle bundleData;
   public Toolbar toolbar;
   private Fragment fragment;

   public AppBarLayout appbarLayout;

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_property_map);
      // The launching intent must carry extras, or getExtras() returns null and this line throws.
      bundleData = getIntent().getExtras().getBundle("bundleData");
      fragment = new MapFragment();
      toolbar = findViewById(R.id.toolbar);
      appbarLayout = findViewById(R.id.appbarLayout);
      setSupportActionBar(toolbar);
      toolbar.setTitle("");
      init(bundleData,fragment);
   }

   private void init(Bundle bundleData,Fragment fragment) {
      FragmentManager fragmentManager = getSupportFragmentManager();
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      if (bundleData != null)
         fragment.setArguments(bundleData);
      // replace removes any fragment already in the container before adding the map.
      fragmentTransaction.replace(R.id.mapcontainer, fragment, "maps");

      try {
         // commit throws IllegalStateException once state is saved; the fallback still applies the
         // change and accepts that it may be lost on restore.
         fragmentTransaction.commit();
      } catch (Exception e) {
         e.printStackTrace();
         fragmentTransaction.commitAllowingStateLoss();
      }

   }

   @Override
   public void onMapShown() {
      getSupportActionBar().hide();
   }

   @Override
   public void onMapClosed(String sectionId,String chapterid) {
      Bundle bundle = new Bundle();
      bundle.putString("section_id",sectionId);
      // A null chapter id is sent as an empty string, so readers of the result get a non-null
      // value.
      chapterid = (chapterid==null)?"":chapterid;
      bundle.putString("chapter_id",chapterid);
      Intent intent = new Intent();
      intent.putExtra("bundleData",bundle);
      setResult(RESULT_OK,intent);
      finish();
   }

   @Override
   public void onMarkerClicked(RelatedProperties relatedProperties,String section_id) {
      // The shared slider index is reset to 0 on a marker tap only, not when the map is closed.
      Utils.intCurretnSliderIndex = 0;

      Bundle bundle = new Bundle();
      bundle.putString("section_id",section_id);
      bundle.putString("chapter_id",(relatedProperties!=null)?relatedProperties.chapter_id:"");
      Intent intent = new Intent();
      intent.putExtra("bundleData",bundle);
      setResult(RESULT_OK,intent);
      finish();
   }

    @Override
    public void onBackPressed() {
        // RESULT_OK with an empty intent, so callers must handle a missing "bundleData" on this
        // path.
        Intent intent = new Intent();
        setResult(RESULT_OK,intent);
        super.onBackPressed();
        finish();
    }

   @Override
   public void onMapDestroy() {

   }
}
