/*
 * Holds nullable type, button text and link strings returned by TimetablePresenter.helpVideos.
 */
package co.classplus.app.data.model.jwplayer

class HelpVideoData(val type: String?, val buttonText: String?, val link: String?)
