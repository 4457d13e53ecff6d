/*
 * Vertical header that inflates a statistics panel with a titled row and three
 * CountAppointmentView children, labels them once in the constructor, and afterwards only updates
 * their numbers and a last-date text. Titles come from string resources, so callers supply just
 * the counts through setData and the date through setLastDate.
 */
package com.mivovel.counter.supervisor.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.mivovel.counter.supervisor.R

class HeaderStatisticView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_header_statistic, this, true)
        resetConfigText()
    }

    private fun resetConfigText(){
        findViewById<TextIconView>(R.id.tvRid_service_statistics)
            .setTextTitle(resources.getString(R.string.statistic_txt_service_statistics))
        findViewById<CountAppointmentView>(R.id.currentQueue)
            .setSubtitle(resources.getString(R.string.statistic_txt_reserve_queue_at_the_branch))
        findViewById<CountAppointmentView>(R.id.currentQueueMobile)
            .setSubtitle(resources.getString(R.string.statistic_txt_reserve_queue_at_mobile))
        findViewById<CountAppointmentView>(R.id.currentQueueAppointment)
            .setSubtitle(resources.getString(R.string.statistic_txt_appointment))
    }

    /**
     * The arguments map by position to the branch, mobile and appointment counters labelled in
     * resetConfigText; each is shown as a plain integer, so 7 becomes "7".
     */
    fun setData(currentQueue: Int,currentQueueMobile: Int,currentQueueAppointment: Int){

        findViewById<CountAppointmentView>(R.id.currentQueue)
            .setCount(currentQueue)
        findViewById<CountAppointmentView>(R.id.currentQueueMobile)
            .setCount(currentQueueMobile)
        findViewById<CountAppointmentView>(R.id.currentQueueAppointment)
            .setCount(currentQueueAppointment)
    }

    /**
     * The date string is shown exactly as passed, with no formatting.
     */
    fun setLastDate(date :String) {
        findViewById<TextView>(R.id.tvLastDate).text = date
    }
}
