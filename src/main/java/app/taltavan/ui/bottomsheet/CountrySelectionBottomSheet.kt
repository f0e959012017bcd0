/*
 * A bottom sheet that labels each country with its name and dialing code. setListener must be
 * called before the sheet is shown for a tap to reach anyone.
 */
package app.taltavan.ui.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import app.taltavan.App
import app.taltavan.R
import app.taltavan.data.model.CountryModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Lists App.countryList; a tap hands the chosen country to the listener and closes the sheet. */
class CountrySelectionBottomSheet : BottomSheetDialogFragment() {

    interface BottomSheetDialogListener {
        fun onBottomSheetDismissed(countryListModel: CountryModel)
    }

    /**
     * Kept only in this field, not in the fragment's arguments. A sheet that the fragment manager
     * recreates therefore has no listener, and a tap then only closes it.
     */
    private var listener: BottomSheetDialogListener? = null

    fun setListener(listener: BottomSheetDialogListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The layout's root must itself be a ListView; it is also what onCreateView returns, and
        // CountryTest relies on that.
        val countryList = inflater.inflate(R.layout.bottom_sheet_country_selection, container, false) as ListView
        // A copy taken now, so a later change to App.countryList cannot shift the positions the
        // click handler indexes.
        val countries = ArrayList(App.countryList)
        countryList.adapter = ArrayAdapter(
            requireContext(), android.R.layout.simple_list_item_1,
            countries.map { "${it.name} (${it.dialingCode})" }
        )
        countryList.setOnItemClickListener { _, _, position, _ ->
            listener?.onBottomSheetDismissed(countries[position])
            dismiss()
        }
        return countryList
    }

    companion object {
        /**
         * Takes no arguments; the caller adds the listener through setListener.
         */
        fun newInstance() = CountrySelectionBottomSheet()
    }
}
