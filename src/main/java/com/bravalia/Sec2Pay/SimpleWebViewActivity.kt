package com.bravalia.Sec2Pay

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import databinding.WebViewBinding
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@SuppressLint("SetJavaScriptEnabled")
class SimpleWebViewActivity : AppCompatActivity() {

    private lateinit var binding: WebViewBinding
    var webView: WebView? = null
    var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    var cameraPhotoPath: String? = null
    val handler = Handler()
    @JavascriptInterface
    fun changeExitMessage(message: String) {
        exitMessage = message
    }


    @JavascriptInterface
    fun closeActivity() {
        finish()
    }

    val pickImageLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
        RefreshAndResultListener(this)
    )

    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Back presses are consumed here
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Register the callback
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        val onExit: String? = intent.getStringExtra("onExit")
        val exitOn: String? = intent.getStringExtra("exitOn")
        var heading: String? = intent.getStringExtra("heading")
        if (heading == null) {
            binding.heading.visibility = View.GONE
        } else {
            binding.heading.text = heading
        }
        val message: String? = intent.getStringExtra("message")

        if (message == null) {
            binding.message.visibility = View.GONE
        } else {
            binding.message.text = message
        }


        webView = binding.webView
        webView?.apply {
            clearCache(true)

            settings.allowFileAccess = true
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            settings.domStorageEnabled = true
            settings.javaScriptEnabled = true
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true
            settings.setSupportZoom(false);
            settings.setTextZoom(100);
            addJavascriptInterface(this@SimpleWebViewActivity, "Android")
            setOnLongClickListener(
                LongClickBlocker()
            )
        }
        val listener = RefreshAndResultListener(this)
        binding.swipeRefresh.setOnRefreshListener(listener)


        binding.backButton.setOnClickListener(BackClickListener(this))
        webView?.settings?.apply {
            setRenderPriority(WebSettings.RenderPriority.HIGH)
        }

        webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        val extras = intent.extras
        var url: String? = null
        if (extras != null) {
            url = extras.getString("url")

        }
        webView?.loadUrl(url.toString())
        webView?.isHorizontalScrollBarEnabled = false;
        webView?.isVerticalScrollBarEnabled = false;
        webView?.webViewClient = ExitWebViewClient(this, exitOn = exitOn)
        webView?.webChromeClient =
            ChromeClient(this)
    }

    companion object {
        private const val DEFAULT_RESULT_CODE = 0
        fun createImageFile(activity: SimpleWebViewActivity): File {
            // Create an image file name
            val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            val imageFileName: String = "JPEG_${timeStamp}_"
            val storageDir: File = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            return File.createTempFile(imageFileName, ".jpg", storageDir)
        }
    }

    private var exitMessage = "Are you sure you want to cancel the transaction?"

    private var exitTitle = "Alert"

    fun showExitDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(false)

        // Create the AlertDialog instance
        val dialog = builder.create()

        // Set the dialog title and message
        dialog.setTitle(exitTitle)
        dialog.setMessage(exitMessage)

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "No") { dialogInterface, _ ->
            dialogInterface.dismiss()
        }

        // Handle "Yes" button click
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Yes") { _, _ ->
            finish()
        }

        // Show the dialog
        dialog.show()
    }

    @JavascriptInterface
    fun changeExitMessage(message: String, title: String) {
        exitMessage = message
        exitTitle = title
    }

    @JavascriptInterface
    fun closeActivity(method: String, data: String) {

        val resultIntent = Intent().apply {
            putExtra("result", data)
            putExtra("method", method)
        }

        setResult(RESULT_OK, resultIntent)
        finish()
    }

}
