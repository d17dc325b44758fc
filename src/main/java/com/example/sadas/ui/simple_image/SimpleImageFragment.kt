/*
 * Shows one image in an ImageView, taken from the Bundle arguments that newInstance sets: a
 * drawable resource, a background color resource and a URL loaded with loadImage. initView applies
 * each source on its own, so passing several stacks them on the same view, and the URL load comes
 * last. When a color is given, the fragment also listens for banner_color_change and repaints the
 * background with the color string it receives.
 */
package com.example.sadas.ui.simple_image

import android.os.Bundle
import android.widget.ImageView
import com.example.sadas.R
import com.example.sadas.base.BaseViewModel
import com.example.sadas.base.BaseVmFragment
import com.example.sadas.ext.getColorCompat
import com.example.sadas.ext.safeToColorInt
import com.example.sadas.utils.ImageOptions
import com.example.sadas.utils.loadImage
import com.jeremyliao.liveeventbus.LiveEventBus

class SimpleImageFragment() : BaseVmFragment<BaseViewModel>() {

    companion object {
        private const val IMAGE_RESOURCE_ID_KEY = "image_resource_id_key"
        private const val IMAGE_RESOURCE_COLOR_ID_KEY = "image_resource_color_id_key"
        private const val IMAGE_URL_KEY = "image_url_key"


        /**
         * -1 and the empty string mean "not set", and initView skips any source left at its
         * default; for example, newInstance(imageUrl = u) only loads the URL.
         */
        fun newInstance(
            imageResourceId:Int = -1,
            imageResourceColorId:Int = -1,
            imageUrl:String = ""
        ): SimpleImageFragment {
            return SimpleImageFragment().apply {
                arguments = Bundle().apply {
                    putInt(IMAGE_RESOURCE_ID_KEY,imageResourceId)
                    putInt(IMAGE_RESOURCE_COLOR_ID_KEY,imageResourceColorId)
                    putString(IMAGE_URL_KEY,imageUrl)
                }
            }
        }
    }


    override fun viewModelClass(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }


    override fun layoutRes(): Int = R.layout.fragment_simple_image

    override fun initView() {
        if (arguments?.getInt(IMAGE_RESOURCE_ID_KEY) != -1){
            view!!.findViewById<ImageView>(R.id.ivSimpleImage)
                .setImageResource(arguments!!.getInt(IMAGE_RESOURCE_ID_KEY))
        }

        // If arguments is null, this check still passes and colorId falls back to
        // R.color.bg_color_two.
        if (arguments?.getInt(IMAGE_RESOURCE_COLOR_ID_KEY) != -1) {
            val colorId = arguments?.getInt(IMAGE_RESOURCE_COLOR_ID_KEY) ?: R.color.bg_color_two
            view!!.findViewById<ImageView>(R.id.ivSimpleImage)
                .setBackgroundColor(getColorCompat(context, colorId))
            // The fragment's view is the lifecycle owner of this subscription, and each posted string
            // goes through safeToColorInt before it is applied.
            LiveEventBus.get("banner_color_change", String::class.java).observe(viewLifecycleOwner){
               view!!.findViewById<ImageView>(R.id.ivSimpleImage)
                    .setBackgroundColor(it.safeToColorInt())
            }
        }

        if (!arguments?.getString(IMAGE_URL_KEY).isNullOrEmpty() ){
            view!!.findViewById<ImageView>(R.id.ivSimpleImage)
                .loadImage(arguments?.getString(IMAGE_URL_KEY), ImageOptions())
        }
    }

}
