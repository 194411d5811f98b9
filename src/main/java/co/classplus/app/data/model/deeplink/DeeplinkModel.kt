/*
 * Serializable holders: DeeplinkModel names a screen with one parameter, and CTAModel wraps an
 * optional DeeplinkModel.
 */
package co.classplus.app.data.model.deeplink

import java.io.Serializable

class DeeplinkModel(val screen: String?, val paramOne: String?) : Serializable

class CTAModel(val deeplink: DeeplinkModel?) : Serializable
