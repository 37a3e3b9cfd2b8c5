/*
 * Pages a list of image URLs for a full-screen ViewPager, inflating one layout per page. With zoom
 * on, still images go to a zoomable view through Utils and GIFs are loaded by Glide at a fixed
 * screen-width size. With zoom off, the zoom view is hidden, a stretched plain image is shown, and
 * a tap on it is reported to FullScreenSliderListener.OnItemClick. Each page's view is also its
 * key object, which destroyItem and isViewFromObject rely on.
 */
package com.talranor.demo.propertychapterdetail;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.talranor.demo.R;
import com.talranor.demo.utils.FileUtils;
import com.talranor.demo.utils.Utils;
import com.talranor.demo.widgets.CustomImageVIew;

import java.util.List;

public class FullScreenAdapter extends PagerAdapter {
   Context context;
   List<String> arrImageUrls;
   boolean isZoomEnabled;
   FullScreenSliderListener mListener;
   int width;
   int aspect_height;

   public FullScreenAdapter(Context context, List<String> arrImageUrls,boolean isZoomEnabled ,FullScreenSliderListener slist) {
      this.context = context;
      this.arrImageUrls = arrImageUrls;
      this.isZoomEnabled = isZoomEnabled;
      this.mListener = slist;
      DisplayMetrics displayMetrics = new DisplayMetrics();
      WindowManager windowMenager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
      windowMenager.getDefaultDisplay().getMetrics(displayMetrics);
      // Screen width in pixels, for example 1080 on a 1080 px screen.
      width = displayMetrics.widthPixels;
      // GIF target height at a 1242:831 ratio, for example 1080 * 831 / 1242 = 722.
      aspect_height = (width * 831) / 1242;
   }

   @Override
   public int getCount() {
      return arrImageUrls.size();
   }

   @Override
   public Object instantiateItem(ViewGroup container, final int position) {
      View view = LayoutInflater.from(context).inflate(R.layout.full_screen_pager_item, container, false);
      final ImageView iv_fullSreenImage = view.findViewById(R.id.iv_fullSreenImage);
      CustomImageVIew iv_fullSreenZoomView = view.findViewById(R.id.iv_fullSreenZoomView);
      if (isZoomEnabled) {
         // GIFs skip the zoom helper and are loaded into the plain image view instead.
         if (!FileUtils.isFileGIFImage(arrImageUrls.get(position))) {
            Utils.applyZoomEnbledImageBackground(arrImageUrls.get(position), context, iv_fullSreenZoomView, R.drawable.app_slider_holder, 0, iv_fullSreenImage);
         } else {
            iv_fullSreenImage.setAdjustViewBounds(true);
            // override fixes the decode size to width x aspect_height, 1080 x 722 in the example
            // above.
            Glide.with(context).load(arrImageUrls.get(position)).override(width,aspect_height).placeholder(R.drawable.property_place_holder).error(R.drawable.property_place_holder).into(iv_fullSreenImage);
         }
      } else {
         iv_fullSreenImage.setVisibility(View.VISIBLE);
         iv_fullSreenImage.setScaleType(ImageView.ScaleType.FIT_XY);
         iv_fullSreenZoomView.setVisibility(View.GONE);
         if(FileUtils.isFileGIFImage(arrImageUrls.get(position))){
            Glide.with(context).load(arrImageUrls.get(position)).placeholder(R.drawable.property_place_holder).error(R.drawable.property_place_holder).into(iv_fullSreenImage);
         }else {
            Utils.applyImageBackground(arrImageUrls.get(position), context, iv_fullSreenImage, R.drawable.property_place_holder, R.drawable.property_place_holder, false);
         }
         // Taps are wired only in non-zoom mode, and a null listener turns them into a no-op.
         iv_fullSreenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               if(mListener != null){
                  mListener.OnItemClick(position);
               }
            }
         });
      }
      // PagerAdapter needs the page added to the container here, and the returned view is the key
      // object for this position.
      container.addView(view);
      return view;
   }

   @Override
   public void destroyItem(ViewGroup container, int position, Object object) {
      // The cast assumes the root of full_screen_pager_item is a LinearLayout; any other root type
      // throws ClassCastException.
      container.removeView((LinearLayout) object);
   }

   @Override
   public boolean isViewFromObject(View view, Object object) {
      return view == object;
   }

   /**
    * Of the two callbacks, only OnItemClick is invoked from this adapter.
    */
   public interface FullScreenSliderListener{
      void OnItemClick(int pos);
      void setCurrentSliderIndex(final int pos);
   }
}
