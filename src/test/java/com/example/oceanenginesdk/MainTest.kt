package com.example.oceanenginesdk

import android.Manifest
import android.app.Activity
import android.provider.Settings
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.taobao.weex.WXSDKInstance
import io.dcloud.feature.uniapp.bridge.UniJSCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import com.solravex.stub.server.AppServer

@RunWith(RobolectricTestRunner::class)
class MainTest {
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  private val module = Main().apply { mUniSDKInstance = WXSDKInstance(activity); mWXSDKInstance = mUniSDKInstance }
  private val results = mutableListOf<JSONObject>()
  private val callback = object : UniJSCallback {
    override fun invoke(data: Any?) { results += data as JSONObject }
    override fun invokeAndKeepAlive(data: Any?) = invoke(data)
  }

  private fun json(vararg pairs: Pair<String, Any>) = JSONObject(mapOf(*pairs))

  @Test
  fun initSdkStartsAndGetChannelAnswersItsChannel() {
    val reply = module.initSdk(json("appid" to "10001", "channel" to "huawei", "isAutoStart" to true))
    assertEquals("0", reply["code"])
    assertEquals(true, module.start(JSONObject())["hasStarted"])
    module.getChannel(JSONObject(), callback)
    assertEquals(json("code" to 0, "msg" to "huawei"), results.single())
  }

  @Test
  fun initSdkNeedsAnAppidAndAChannel() {
    assertEquals("appid参数是必传项", module.initSdk(json("channel" to "huawei"))["msg"])
    assertEquals("channel参数是必传项", module.initSdk(json("appid" to "10001"))["msg"])
  }

  @Test
  fun getAndroidIdKeepsTheFirstIdItRead() {
    Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
    assertEquals("a1b2c3", module.getAndroidId(JSONObject())["msg"])
    Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "ffff")
    assertEquals("a1b2c3", module.getAndroidId(JSONObject())["msg"])
  }

  @Test
  fun onEventPurchaseNeedsPaySuccessAndPrice() {
    assertEquals(-2, module.onEventPurchase(json("price" to 30))["code"])
    assertEquals(-2, module.onEventPurchase(json("paySuccess" to true))["code"])
    assertEquals(0, module.onEventPurchase(json("paySuccess" to true, "price" to "9.99"))["code"])
    // Keys the host leaves out keep their defaults.
    assertEquals("purchase type=vip name=VIP会员 id=商品ID num=1 channel=wechat currency=￥ success=true amount=9",
      ShadowLog.getLogsForTag("AppLog").last().msg)
    // The host's JSON as fastjson parses it: a decimal price is a BigDecimal.
    assertEquals(0, module.onEventPurchase(JSON.parseObject("""{"paySuccess":true,"price":19.9}"""))["code"])
    assertTrue(ShadowLog.getLogsForTag("AppLog").last().msg.endsWith("amount=19"))
  }

  @Test
  fun setUserUniqueIdRejectsZero() {
    assertEquals(-1, module.setUserUniqueID(json("uid" to "0"))["code"])
    assertEquals(0, module.setUserUniqueID(json("uid" to "u42"))["code"])
  }

  @Test
  fun checkDevicePermissionFollowsThePhoneStateGrant() {
    module.checkDevicePermission(JSONObject(), callback)
    shadowOf(activity.application).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    module.checkDevicePermission(JSONObject(), callback)
    assertEquals(listOf("NO AUTH", "success"), results.map { it["msg"] })
  }

  @Test
  fun getAdInfoReturnsTheAttributionServersAnswer() {
    Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
    AppServer.start()
    module.getAdInfo(JSONObject(), callback)
    val data = results.single()
    assertEquals(listOf("android", "a1b2c3", activity.packageName), listOf(data["platform"], data["android_id"], data["package_name"]))
  }

  @Test
  fun getAdInfoReportsAnUnreachableServer() {
    AppServer.stop()
    module.getAdInfo(json("androidId" to "a1b2c3"), callback)
    assertEquals(-1, results.single()["code"])
    assertTrue(results.single().getString("msg").startsWith("请求接口时发生错误"))
  }
}
