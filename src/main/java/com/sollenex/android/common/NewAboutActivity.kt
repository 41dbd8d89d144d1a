/*
 * Shows the about screen: the installed version name, a link to the network diagnostic screen, an
 * update check, and a terms line whose two phrases each open a web page. onCreate sets the
 * activity_about layout before initUi, because every view that initUi touches comes from that
 * layout. initUi fills in the version text first and then attaches the click handlers and the
 * terms spans.
 */
package com.sollenex.android.common

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.sollenex.android.R
import com.sollenex.android.base.AppInfo
import com.sollenex.android.base.DownloadRecordManager
import com.sollenex.android.base.ThemeManager
import com.sollenex.android.base.util.Logger2
import com.sollenex.android.base.util.SpanUtil
import com.sollenex.android.base.util.ToastUtil
import com.sollenex.android.base.util.ext.bindView
import com.sollenex.android.common.setting.DiagnosticActivity

class NewAboutActivity : BaseActivity() {
  private val mTvAppVersion: TextView by bindView(R.id.app_version)
  private val mIvLogo: ImageView by bindView(R.id.logo)
  private val mTvNetwork: TextView by bindView(R.id.network_diagnosis)
  private val mTvUpdate: TextView by bindView(R.id.check_update)
  private val mTvTerms: TextView by bindView(R.id.service_agreement)
  /**
   * Counts logo taps. Nothing resets it while the activity lives, so every tap from the fifth on
   * calls enableDeveloperMode and shows the toast again.
   */
  private var clickCount = 0
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_about)
    setTitle(R.string.about)
    initUi()
  }

  private fun initUi() {
    setVersionText()
    bindListeners()
  }

  /**
   * Night mode swaps in the night style. Otherwise the base activity picks the theme.
   */
  override fun applyTheme() {
    val instance = ThemeManager.getInstance()
    if (instance.isNightMode) {
      setTheme(R.style.SNB_Theme_Night)
    } else {
      super.applyTheme()
    }
  }

  private fun setVersionText() {
    var verisonName: String
    try {
      val mgr = packageManager
      // Flags 0 asks only for the basic package info, and versionName is part of it.
      val info = mgr.getPackageInfo(packageName, 0)
      verisonName = info.versionName
    } catch (e: PackageManager.NameNotFoundException) {
      Logger2.verbose("About page get version error: ", e.message)
      // If the app's own package can't be found, the version field is left blank instead of
      // failing.
      verisonName = ""
    }

    mTvAppVersion.text = verisonName
  }

  private fun bindListeners() {
    if ("release".equals("rc", ignoreCase = true)) {
      // Tapping the logo five times turns on developer mode
      mIvLogo.setOnClickListener { clickCount++
        if (clickCount >= 5) {
          AppInfo.getInstance().enableDeveloperMode(this@NewAboutActivity)
          ToastUtil.show("已开启developer模式")
        }
      }
    }
    mTvNetwork.setOnClickListener { startActivity(Intent(this@NewAboutActivity, DiagnosticActivity::class.java)) }
    mTvUpdate.setOnClickListener { DownloadRecordManager.getInstance().open(this@NewAboutActivity, true) }
    setAgreementText()
  }

  private fun setAgreementText() {
    val service = getString(R.string.service_agreement)
    val privacy = getString(R.string.privacy_protect)

    // Both phrases are format arguments of text_service_privacy, so they appear inside the built
    // string, where SpanUtil can attach a span to each.
    var spanStr = getString(R.string.text_service_privacy, service, privacy)

    var builder = SpannableStringBuilder(spanStr)
    builder = SpanUtil.setClickSpan(builder, service, 0,
        object : ClickableSpan() {
          override fun onClick(widget: View?) {
            UrlOpener.open(getString(R.string.service_agreement_url), this@NewAboutActivity)
          }

          // Not calling super keeps ClickableSpan's default link colour off, so each phrase keeps
          // the normal text colour and is only underlined.
          override fun updateDrawState(ds: TextPaint) {
            ds.isAntiAlias = true
            ds.isUnderlineText = true
          }
        })
    builder = SpanUtil.setClickSpan(builder, privacy, 0,
        object : ClickableSpan() {
          override fun onClick(widget: View?) {
            UrlOpener.open(getString(R.string.privacy_protext_url), this@NewAboutActivity)
          }

          override fun updateDrawState(ds: TextPaint) {
            ds.isAntiAlias = true
            ds.isUnderlineText = true
          }
        })
    mTvTerms.text = builder
    // Without LinkMovementMethod the TextView never sends taps to the ClickableSpans.
    mTvTerms.movementMethod = LinkMovementMethod.getInstance()
    // A transparent highlight hides the coloured box that would otherwise flash behind a tapped
    // phrase.
    mTvTerms.highlightColor = resources.getColor(android.R.color.transparent)

  }
}
