package com.mivovel.counter.supervisor.presentation.ui.appointment.search

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.common.BaseActivity
import com.mivovel.counter.supervisor.presentation.ui.appointment.AppointmentAdapter
import com.mivovel.counter.supervisor.presentation.ui.appointment.AppointmentViewModel
import com.mivovel.counter.supervisor.presentation.ui.appointment.AppointmentViewState
import com.mivovel.counter.supervisor.util.localDate
import com.mivovel.counter.supervisor.widget.EmptyDataFrameLayout
import com.mivovel.counter.supervisor.widget.ToolbarLayout
import org.koin.android.ext.android.getKoin
import org.koin.androidx.scope.bindScope
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

class SearchAppointmentResultActivity : BaseActivity() {

    /**
     * Lazy because scope is declared below; the lookup waits until onCreate, after scope is set.
     */
    private val viewModel by lazy { scope.getViewModel<AppointmentViewModel>(this) }
    /**
     * getOrCreateScope reuses an open scope with this id rather than building a second one.
     */
    private val scope: Scope = getKoin().getOrCreateScope(
        "appointment_scope",
        named("appointment_scope")
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search_appointment_result)
        // Koin closes the bound scope when this activity is destroyed.
        bindScope(scope)

        findViewById<ImageView>(R.id.ivClose).setOnClickListener { finish() }

        val adapter = AppointmentAdapter(signQueue = false)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        // Key must match the one written by open(); with no extra, date stays null and the title
        // is blank.
        date = intent.getStringExtra("com.mivovel.counter.supervisor.DATE")
        findViewById<TextView>(R.id.tvTitle).text = date?.localDate(outputFormat = "d MMMM yyyy")

        viewModel.observableQueueAppointViewState.observe(
            this, Observer { state ->
                when (state) {
                    is AppointmentViewState.Success -> {
                        findViewById<EmptyDataFrameLayout>(R.id.emptyFrame).setEmptyText(state.queueList.isEmpty())
                        adapter.items.clear()
                        // The adapter gets its own mutable copy rather than the state's list, then
                        // redraws in full.
                        adapter.items = state.queueList.toMutableList()
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        )
        viewModel.requestQueueAppointment(null, date)
    }

    override fun statusConnected(networkConnected: Boolean, printerConnected: Boolean) {
        // Printer flag goes first here, the reverse of this method's parameter order.
        findViewById<ToolbarLayout>(R.id.toolbarLayout).setStatusToolbar(printerConnected, networkConnected)
    }

    /**
     * Repeats the onCreate request with the stored date.
     */
    override fun reloadFromNetwork() {
        viewModel.requestQueueAppointment(null, date)
    }

    /**
     * Set once in onCreate and reused by reloadFromNetwork.
     */
    private var date: String? = null

    companion object {
        @JvmStatic
        fun open(context: Context?, date: String) {
            // A null context starts nothing.
            context?.let {
                val intent = Intent(context, SearchAppointmentResultActivity::class.java)
                intent.putExtra("com.mivovel.counter.supervisor.DATE", date)
                context.startActivity(intent)
            }
        }
    }
}
