/*
 * Shows the counters of one service: open passes the service code and name as intent extras, the
 * code goes to a Koin-scoped CounterViewModel, and each list it emits fills CounterAdapter, the
 * header count and the empty state. Pull-to-refresh asks the view model again, and the same
 * observer stops the spinner.
 */
package com.mivovel.counter.supervisor.presentation.ui.counter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.common.BaseActivity
import com.mivovel.counter.supervisor.presentation.ui.counter.detail.CounterDetailActivity
import kotlinx.android.synthetic.main.activity_counter.*
import org.koin.android.ext.android.getKoin
import org.koin.androidx.scope.bindScope
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

class CounterActivity : BaseActivity() {
  /**
   * Fetched by the fixed id SCOPE, so instances of this activity alive at the same time resolve to
   * the same scope.
   */
  private val counterScope = getKoin().getOrCreateScope(SCOPE, named(SCOPE))

  override fun reloadFromNetwork() {

  }

  override fun statusConnected(networkConnected: Boolean, printerConnected: Boolean) {
    toolbarLayout.setStatusToolbar(printerConnected, networkConnected)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_counter)
    // Ties the scope to this activity's lifecycle, so it closes on destroy; the view model below
    // is resolved from it.
    bindScope(counterScope)
    ivBlack.setOnClickListener { finish() }

    // open writes both extras under these same keys; if either is missing, !! throws and onCreate
    // fails.
    val serviceCode = intent.extras?.getString("com.mivovel.counter.supervisor.ARGS_SERVICE_CODE")!!
    val serviceName = intent.extras?.getString("com.mivovel.counter.supervisor.ARGS_SERVICE_NAME")!!

    // A tap on a row opens the detail screen with the counter name and code, in the order the
    // adapter passes them.
    val adapter = CounterAdapter { counterName, counterCode ->
      CounterDetailActivity.open(this, counterName, counterCode)
    }
    recyclerCounter.adapter = adapter
    recyclerCounter.layoutManager = LinearLayoutManager(this)

    tvTitle.text = serviceName

    // The header shows a count of 0 until the first list arrives.
    tvServiceCount.setTextTitle(getTextServiceCount(0))

    val viewModel =
      counterScope.getViewModel<CounterViewModel>(this) { parametersOf(serviceCode) }
        .apply {
          // Runs for every emitted list, both the first load and each refresh; the adapter's list
          // is replaced whole, so a full notify follows.
          observableCounter.observe(this@CounterActivity, Observer {
            pullRefresh.isRefreshing = false
            adapter.items = it
            adapter.notifyDataSetChanged()
            tvServiceCount.setTextTitle(getTextServiceCount(it.size))
            emptyFrame.setEmptyText(it.isEmpty())
          })
        }

    // The result comes back through the observer above, which clears isRefreshing.
    pullRefresh.setOnRefreshListener { viewModel.requestDisplayCounter() }

  }

  /**
   * The text is the label, a space, then the count in parentheses; for example, count 3 gives the
   * label followed by " (3)".
   */
  private fun getTextServiceCount(count: Int): SpannableStringBuilder{
    return SpannableStringBuilder().apply {
      append(getString(R.string.counter_txt_all_service_channel) + " ")
      append("(" + count + ")")
    }
  }

  companion object {
    const val SCOPE = "COUNTER_SCOPE"

    /**
     * With a null context nothing is started.
     */
    @JvmStatic
    fun open(context: Context?, serviceName: String, serviceCode: String) {
      context?.let {
        val intent = Intent(it, CounterActivity::class.java)
        intent.putExtra("com.mivovel.counter.supervisor.ARGS_SERVICE_CODE", serviceCode)
        intent.putExtra("com.mivovel.counter.supervisor.ARGS_SERVICE_NAME", serviceName)
        context.startActivity(intent)
      }
    }
  }
}
