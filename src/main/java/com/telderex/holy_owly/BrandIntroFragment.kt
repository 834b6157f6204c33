/*
 * Plays a video bundled with the app and tells a listener when playback ends. The layout is
 * inflated in onCreateView, then onViewCreated finds the video view and the progress bar, and
 * onStart brings the video surface to the front and starts playback. When the video completes, the
 * listener is called. The host then either calls displayLoader to swap the video for the spinner,
 * or removeFragment to take this fragment out of its manager.
 */
package com.telderex.holy_owly

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.VideoView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

class BrandIntroFragment(private val listener: BrandIntroFragmentListener?) : Fragment() {

    /**
     * Set in onAttach. While it is null, setupPlayerVideo skips the background colour, the video
     * source and the completion callback.
     */
    private var mContext: Context? = null
    private var videoView: VideoView? = null

    private var loader:  ProgressBar? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_brand_intro, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupPlayerVideo()
        setupLoader()
    }

    override fun onStart() {
        super.onStart()

        // Runs on every onStart after onViewCreated has looked up the player, and does nothing if
        // the layout has no player view.
        videoView?.setZOrderOnTop(true)
        videoView?.start()
    }

    private fun setupPlayerVideo() {
        // récupérer la vue
        videoView = view?.findViewById(R.id.intro_brand_player)

        // lire la video
        videoView?.apply {

            // The URI is built from the application id and the raw resource id, so the video is
            // read from inside the app package.
            val video = Uri.parse("android.resource://${BuildConfig.APPLICATION_ID}/${R.raw.intro_video}")

            mContext?.let {
                setBackgroundColor(ContextCompat.getColor(it, R.color.brand_intro_background_color))
                setVideoURI(video)

                setOnCompletionListener {
                    listener?.onPlayerDidFinishPlaying()
                }
            }
        }
    }

    private fun setupLoader() {
        loader = view?.findViewById(R.id.progress_bar)
    }

    fun removeFragment() {
        // The removal is committed only while the manager still finds a fragment under this
        // fragment's id.
        if (parentFragmentManager.findFragmentById(id) != null) {
            parentFragmentManager
                .beginTransaction()
                .setReorderingAllowed(true)
                .remove(this)
                .commit()
        }
    }

    fun displayLoader() {
        // The finished video's surface sits above the window and would cover the loader.
        videoView?.visibility = View.GONE
        loader?.apply {
            visibility = View.VISIBLE
        }
    }

    companion object {
        const val TAG = "BrandIntroFragment"

        @JvmStatic
        fun newInstance(listener: BrandIntroFragmentListener?) =
            BrandIntroFragment(listener)
    }
}
