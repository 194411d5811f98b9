package co.classplus.app.data.model.deeplink

import java.io.Serializable

/** A screen of the app, or EXTERNAL for another app, with the URL it opens. */
class DeeplinkModel(val screen: String?, val paramOne: String?) : Serializable

class CTAModel(val deeplink: DeeplinkModel?) : Serializable
