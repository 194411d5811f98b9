/*
 * Holds three display strings for one calendar day: date, day name and day of month.
 */
package co.classplus.app.data.model.calendarview

class VerticalDayModelSelected(val date: String, val dayName: String, val dayOfMonth: String)
