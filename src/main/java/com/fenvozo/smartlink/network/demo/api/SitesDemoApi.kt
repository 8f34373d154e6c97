/*
 * Serves device sites from the devicessites raw resource for demo use, changing what the default
 * cache handling returns only for single-site URLs. Both overrides test the URL path against
 * PATH_SITE: a match selects one site from objectCache by its id, and any other path goes to the
 * superclass. serializeCache answers reads with that one site, while decodeJson merges the posted
 * site's electrician into the cached site with its request accepted.
 */
package com.fenvozo.smartlink.network.demo.api

import android.content.Context
import android.net.Uri
import com.fenvozo.smartlink.R
import com.fenvozo.smartlink.model.device.DeviceSite
import com.fenvozo.smartlink.model.device.DeviceSites
import com.fenvozo.smartlink.model.device.RequestStatus
import java.util.regex.Pattern

class SitesDemoApi(context: Context) :
   DemoApi<DeviceSites>(R.raw.devicessites, context, DeviceSites::class.java, PATH_SITES, PATH_SITE) {

  override fun serializeCache(url: String): String {
    // A URL without a path is matched as an empty string, which fails PATH_SITE and falls through
    // to the superclass.
    val path = Uri.parse(url).path ?: ""
    val pSite = Pattern.compile(PATH_SITE)
    val mSite = Pattern.compile(PATH_SITE).matcher(path)
    if (pSite.matcher(path).matches() && mSite.matches()) {
      // Group 1 is the last path segment, so for "/abc/sites/42" the id is "42"; "/abc/sites"
      // matches only PATH_SITES and never reaches here.
      val siteId = mSite.group(1)
      val list = objectCache
      // devolver únicamente el site solicitado
      val found = list.find { it.siteId == siteId }
      return serialize(found)
    }
    // devolver la cache por defecto
    return super.serializeCache(url)
  }

  //poner siempre a electricista status => accepted
  override fun decodeJson(url: String, json: String): String {
    val path = Uri.parse(url).path ?: ""
    val pSite = Pattern.compile(PATH_SITE)
    val mSite = Pattern.compile(PATH_SITE).matcher(path)
    if (pSite.matcher(path).matches() && mSite.matches()) {
      val siteId = mSite.group(1)
      // Only the electrician of the parsed body is used; its other fields are ignored.
      val `object` = parseObject(json, DeviceSite::class.java) as DeviceSite
      val list = objectCache
      // buscar en la cache el site a devolver
      val found = list.find { it.siteId == siteId }
      // si existe se le pone status: accepted
      val electrician = `object`.electrician
      if (found != null) {
        // The cached site is changed in place, so later reads see the accepted electrician; a null
        // electrician in the body clears the cached one.
        found.electrician = electrician?.copy(requestStatus = RequestStatus.ACCEPTED)
        return serialize(found)
      } else
        return ""
    }
    return super.decodeJson(url, json)
  }

  companion object {
    /**
     * The first segment may be any text without a slash, so the prefix before "sites" is not
     * checked.
     */
    private const val PATH_SITES = "/[^/]+/sites"
    private const val PATH_SITE = "$PATH_SITES/([^/]+)"
  }
}
