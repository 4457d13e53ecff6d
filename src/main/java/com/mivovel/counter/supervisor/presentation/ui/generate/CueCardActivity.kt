/*
 * Lists the services from CueCardViewModel, lets the operator pick exactly one, and on
 * confirmation submits a queue request and prints the returned queue card. Each emitted service
 * list rebuilds the Groupie adapter, and every selectable row gets updateItemCheck as its click
 * callback. selectorServiceCode holds the single current choice, and checkEnableButton enables
 * btnOk only while it is non-empty. The language picked in LanguageDialog feeds both submitQueue
 * and createQueueCard. The printer flag cached by statusConnected decides whether OK submits or
 * shows a disconnect dialog.
 */
package com.mivovel.counter.supervisor.presentation.ui.generate

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.common.BaseActivity
import com.mivovel.counter.supervisor.common.adapter.SpaceLineItem
import com.mivovel.counter.supervisor.data.model.QueueResponse
import com.mivovel.counter.supervisor.manager.printer.PrintModel
import com.mivovel.counter.supervisor.manager.printer.PrintType
import com.mivovel.counter.supervisor.manager.printer.PrinterWrapper
import com.mivovel.counter.supervisor.presentation.ui.dialog.AlertMessageDialog
import com.mivovel.counter.supervisor.presentation.ui.dialog.LanguageDialog
import com.mivovel.counter.supervisor.presentation.ui.generate.holder.ServiceChildItemGroup
import com.mivovel.counter.supervisor.presentation.ui.generate.holder.ServiceExpandableItem
import com.mivovel.counter.supervisor.presentation.ui.generate.holder.ServiceItemGroup
import com.mivovel.counter.supervisor.util.AppLocaleLocaleProvider
import com.mivovel.counter.supervisor.util.drawableToUriPath
import com.xwray.groupie.ExpandableGroup
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.groupiex.plusAssign
import kotlinx.android.synthetic.main.activity_cue_card.*
import java.util.Locale
import kotlin.jvm.JvmStatic
import org.koin.android.ext.android.getKoin
import org.koin.androidx.scope.bindScope
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.qualifier.named
import timber.log.Timber

class CueCardActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun open(context: Context?, data: String?) {
            context?.also {
                val intent = Intent(context, CueCardActivity::class.java)
                // This key must match the one read in onCreate, otherwise queueKey arrives as
                // null.
                intent.putExtra("com.mivovel.counter.supervisor.DATA", data)
                context.startActivity(intent)
            }
        }
    }
    /**
     * Left empty; the list is reloaded only through pull-to-refresh.
     */
    override fun reloadFromNetwork() {
    }

    /**
     * Besides updating the toolbar icons, caches the printer state that the OK button handler
     * checks before submitting.
     */
    override fun statusConnected(networkConnected: Boolean, printerConnected: Boolean) {
        toolbarLayout.setPrinterConnected(printerConnected)
        toolbarLayout.setNetworkConnected(networkConnected)
        isBixolonPrinterConnect = printerConnected
    }

    private var isBixolonPrinterConnect: Boolean = false

    // Koin scope for this screen
    private val scope = getKoin().getOrCreateScope("scope", named<CueCardActivity>())

    /**
     * An empty value means nothing is selected, and btnOk stays disabled in that state.
     */
    var selectorServiceCode = ""
    // Adapter
    private val groupAdapter = GroupAdapter<GroupieViewHolder>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set content view
        setContentView(R.layout.activity_cue_card)

        // Dependency injection
        bindScope(scope)
        // May be null if the activity was started without the extra; it is passed unchanged to
        // submitQueue.
        val queueKey = intent.getStringExtra("com.mivovel.counter.supervisor.DATA")
        val cueCardViewModel: CueCardViewModel = scope.getViewModel(this)

        // Language bahaviour
        var languageCode = localPref.getLanguageCode()
        tvLanguage.text = localLanguageName
        // languageCode is a local var captured by these lambdas, so a choice made here is what
        // later submits and prints use.
        tvLanguage.setOnClickListener {
            LanguageDialog(languageCode) {
                languageCode = it.code
                tvLanguage.text = it.localName
            }.show(supportFragmentManager, "LanguageDialog")
        }

        // Display language behaviour
        tvDisplayLanguage.setTextTitle(resources.getString(R.string.cue_card_txt_display_language))

        // Category service behaviour
        tvCategoryService.setTextTitle(resources.getString(R.string.cue_card_txt_category_service))
        rvCategory.layoutManager = LinearLayoutManager(this)
        rvCategory.adapter = groupAdapter
        // The spinner stays visible until the first list emission, whose observer turns it off.
        pullRefresh.isRefreshing = true
        pullRefresh.setOnRefreshListener {
            cueCardViewModel.requestServiceList()
        }
        // Each emission discards the previous rows and selection, so a refresh always starts with
        // nothing checked and OK disabled.
        cueCardViewModel.observableServiceList.observe(this, Observer { wrapper ->
            pullRefresh.isRefreshing = false
            wrapper?.also {
                selectorServiceCode = ""
                checkEnableButton()
                groupAdapter.clear()
                wrapper.services.forEachIndexed { index, itemServiceList ->
                    itemServiceList.also {
                        // Services with children become a collapsible group headed by
                        // ServiceExpandableItem; only the children are selectable. Services
                        // without children are a single selectable row.
                        if (it.childServices.isNotEmpty()) {
                            val serviceGroup = ServiceExpandableItem(it.serviceName)
                            val serviceExpandableGroup = ExpandableGroup(serviceGroup)
                            val itemExpandableGroups = it.childServices.map {
                                ServiceChildItemGroup(it.serviceName, it.serviceCode, ::updateItemCheck)
                            }
                            serviceExpandableGroup.addAll(itemExpandableGroups)
                            groupAdapter += serviceExpandableGroup
                        } else {
                            groupAdapter += ServiceItemGroup(it.serviceName, it.serviceCode, ::updateItemCheck)
                        }
                    }
                    // Separators go only between entries: three services give two SpaceLineItems
                    // and none after the last.
                    if (index < wrapper.services.size - 1) {
                        groupAdapter += SpaceLineItem()
                    }
                }
            }
        })

        // Dialog behaviour
        val dialogGenQ = AlertMessageDialog(
            title = resources.getString(R.string.cue_card_dialog_txt_cue_cards_success),
            subtitle = "",
            iconUri = drawableToUriPath(this, R.drawable.ic_character_success_1x)
        )
        // Dismissing the success dialog closes the whole screen.
        dialogGenQ.observableDismiss = {
            finish()
        }

        // Generate queue behaviour
        cueCardViewModel.observableQueue.observe(this, Observer {
            // Null emissions are ignored; a response both shows the success dialog and prints the
            // card in the language chosen at that moment.
            it?.let { response ->
                dialogGenQ.show(supportFragmentManager, "dialog_gen_queue_success")
                printerQueue(createQueueCard(languageCode, response))
            }
        })

        // Starts disabled because nothing is selected yet.
        checkEnableButton()

        btnOk.setOnClickListener {
            // Submission is gated on the printer because the queue response immediately triggers
            // printing.
            if (isBixolonPrinterConnect) {
                Timber.d("selectorCode:$selectorServiceCode")
                cueCardViewModel.submitQueue(languageCode, queueKey, selectorServiceCode)
                // Clears the check marks in the list. It only acts when the current selection is
                // non-empty, which an enabled button implies.
                updateItemCheck("")
                selectorServiceCode = ""
                checkEnableButton()
            } else {
                AlertMessageDialog(
                    resources.getString(R.string.cue_card_dialog_txt_printer_disconnect),
                    "",
                    drawableToUriPath(this, R.drawable.ic_printer_disconnect_1x),
                    getString(R.string.cue_card_dialog_txt_ok)
                ).show(supportFragmentManager, "dialogPrinterDisConnect")
            }
        }

        ivClose.setOnClickListener {
            finish()
        }
    }

    /**
     * Builds the print commands in output order: image, board name and location, queue number,
     * service name, waiting count, first message, QR code, second message, date and time, then
     * feeds and a cut. Null response fields print as empty text.
     */
    private fun createQueueCard(langCode: String, queue: QueueResponse): PrinterWrapper {
        val items = mutableListOf<PrintModel>()
        items.add(PrintModel.Image(PrintType.IMAGE, queue.printImg, 235, 235, 2, 40))
        items.add(PrintModel.LineFeed)
        items.add(PrintModel.Text("${queue.boardName ?: ""}\n${queue.boardLocation ?: ""}\n", 2, 1, 1))
        items.add(PrintModel.Text("\n${queue.queueNo ?: ""}\n", 2, 9, 3))
        items.add(PrintModel.Text("(${queue.serviceName ?: ""})\n", 2, 9, 1))
        // Only this label uses the selected language; a null waitingQueue leaves just the label
        // followed by a space.
        items.add(PrintModel.Text(
                getStringByLanguage(langCode, R.string.cue_card_printer_txt_queue_before_you) + " " +
                        (queue.waitingQueue?.toString() ?: "") + "\n",
                2, 9, 1
        ))
        items.add(PrintModel.Text("${queue.msg1 ?: ""}\n", 2, 1, 1))
        items.add(PrintModel.Image(PrintType.QR_CODE, "https://www.counterapp.example/QRPortal?type=counter&id=${queue.qrCode}", 6, 1, 2, 40))
        items.add(PrintModel.Text("${queue.msg2 ?: ""}\n", 2, 1, 1))
        items.add(PrintModel.LineFeed)
        items.add(PrintModel.Text("${queue.transactionDate ?: ""}\t${queue.transactionTime ?: ""}\n", 2, 1, 1))
        items.add(PrintModel.LineFeed)
        items.add(PrintModel.LineFeed)
        items.add(PrintModel.CutPaper)
        return PrinterWrapper(items)
    }

    /**
     * Temporarily switches the shared resource configuration and AppLocaleLocaleProvider to the
     * given language code, reads one string, then restores the previous locale in both places. A
     * missing resource yields an empty string instead of throwing.
     */
    private fun getStringByLanguage(code: String, resid: Int): String {
        val resources: Resources = resources
        val configuration: Configuration = resources.configuration
        val prevLocale = configuration.locale
        val locale = Locale(code)
        configuration.locale = locale
        resources.updateConfiguration(configuration, null)
        AppLocaleLocaleProvider.currentLocale = locale
        var str: String? = null
        try {
            str = resources.getString(resid)
        } catch (ex: Resources.NotFoundException) {
        }

        // Restoring here matters because the configuration object is the activity's own; leaving
        // it switched would change every later string on this screen.
        configuration.locale = prevLocale
        AppLocaleLocaleProvider.currentLocale = prevLocale
        resources.updateConfiguration(configuration, null)
        return str ?: ""
    }

    private fun checkEnableButton(){
        btnOk.isEnabled = selectorServiceCode != ""
    }

    /**
     * Row callback that enforces a single selection across the whole list. Re-selecting the
     * current code does nothing. Otherwise every plain row and every child inside expandable
     * groups is marked checked only if its code matches, and is notified with a payload. Example:
     * with A selected, picking B unchecks A, checks B and keeps OK enabled. Passing an empty code
     * unchecks all rows and disables OK.
     */
    fun updateItemCheck(serviceCode: String) {
        if (selectorServiceCode != serviceCode){
            selectorServiceCode = serviceCode
            Timber.d("serviceCode: $serviceCode")
            for (groupPosition in 0 until groupAdapter.groupCount) {
                when (val group = groupAdapter.getTopLevelGroup(groupPosition)) {
                    is ServiceItemGroup -> {
                        group.itemCheck = selectorServiceCode == group.serviceCode
                        group.notifyChanged("ServiceItemGroup")
                    }
                    is ExpandableGroup -> {
                        // Walks the group's entries by index and skips anything that is not a
                        // ServiceChildItemGroup, such as the header.
                        for (itemPosition in 0..group.childCount) {
                            val itemGroup = group.getGroup(itemPosition)
                            if (itemGroup is ServiceChildItemGroup) {
                                itemGroup.itemCheck = selectorServiceCode == itemGroup.serviceCode
                                itemGroup.notifyChanged("ServiceChildItemGroup")
                            }
                        }
                    }
                }
            }
            selectorServiceCode = serviceCode
            checkEnableButton()
        }
    }
}
