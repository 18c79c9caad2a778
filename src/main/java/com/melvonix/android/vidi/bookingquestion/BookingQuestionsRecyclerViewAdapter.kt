/*
 * Shows an order item's booking questions as text-input rows, with an extra pickup-location row
 * first when the item's variant requires pickup. updateDataSet supplies the data. Each position
 * then maps to either the pickup row or one question, and all rows share a single layout. Each
 * holder watches its own text field and reports every edit to the listener: as a question answer
 * if it has been given a question, and as the pickup location otherwise.
 */
package com.melvonix.android.vidi.bookingquestion

import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView

import com.melvonix.android.framework.harbour.installation.Installation
import com.melvonix.android.vidi.R
import com.melvonix.android.vidi.data.extension.getShowDebugInfo
import com.melvonix.android.vidi.data.model.BookingQuestion
import com.melvonix.android.vidi.data.model.OrderItem

class BookingQuestionsRecyclerViewAdapter(private val listener: BookingQuestionsListListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until updateDataSet is called, so the list is empty and has no pickup row before then.
     */
    private var orderItem: OrderItem? = null
    private var bookingQuestions: List<BookingQuestion> = ArrayList()
    /**
     * Answers keyed by question id; after updateDataSet this is the order item's own map, not a
     * copy.
     */
    private var bookingQuestionAnswers = HashMap<Int, String>()

    private enum class ViewType(val rawValue: Int) {
        PICKUP_LOCATION(0),
        BOOKING_QUESTION(1)
    }

    /**
     * Position 0 is the pickup row only when the variant requires pickup; every other position is
     * a question.
     */
    override fun getItemViewType(position: Int): Int {
        return if (orderItem?.variant?.requiresPickUp == true && position == 0) {
            ViewType.PICKUP_LOCATION.rawValue
        } else { // Booking question
            ViewType.BOOKING_QUESTION.rawValue
        }
    }

    override fun getItemCount(): Int {
        // Example: pickup required and 3 questions gives 4 rows; without pickup the same questions
        // give 3.
        return (if (orderItem?.variant?.requiresPickUp == true) 1 else 0) + bookingQuestions.size
    }

    /**
     * Both view types use the same layout and holder, so viewType is not consulted.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.cell_booking_question, parent, false)

        return BookingQuestionViewHolder(view, listener)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is BookingQuestionViewHolder) {
            return
        }

        if (getItemViewType(position) == ViewType.PICKUP_LOCATION.rawValue) {
            val title = holder.itemView.context.getString(R.string.fragment_booking_questions_title_pickup_location)
            val hint = holder.itemView.context.getString(R.string.fragment_booking_questions_title_hint_pickup_location)
            val pickUpLocation = orderItem?.pickUpLocation

            holder.updateData(title, hint, pickUpLocation, position == itemCount - 1)
        } else {
            // Skips past the pickup row, so with pickup required position 1 reads question 0.
            val index = if (orderItem?.variant?.requiresPickUp == true) {
                position - 1
            } else {
                position
            }
            val bookingQuestion = bookingQuestions[index]

            holder.updateData(bookingQuestion, bookingQuestionAnswers[bookingQuestion.id], position == itemCount - 1)
        }
    }

    fun updateDataSet(orderItem: OrderItem) {
        this.orderItem = orderItem
        // A variant without questions leaves an empty list, so only the pickup row, if any, is
        // shown.
        this.bookingQuestions = orderItem.variant?.bookingQuestions ?: ArrayList()
        this.bookingQuestionAnswers = orderItem.bookingQuestionAnswers
        this.notifyDataSetChanged()
    }

    class BookingQuestionViewHolder(itemView: View, val listener: BookingQuestionsListListener) : RecyclerView.ViewHolder(itemView), TextWatcher {
        private var bookingQuestion: BookingQuestion? = null

        init {
            // Registered once per holder, so the watcher stays attached across rebinds and reports
            // for whatever row the holder currently shows.
            itemView.findViewById<TextInputEditText>(R.id.answerTextInput).addTextChangedListener(this)
        }

        fun updateData(title: String, subTitle: String?, answer: String?, isLastPosition: Boolean) {
            itemView.findViewById<TextInputLayout>(R.id.answerInputLayout).hint = title
            // setText fires onTextChanged on this holder, so binding itself sends the shown answer
            // back to the listener.
            itemView.findViewById<TextInputEditText>(R.id.answerTextInput).setText(answer)
            // Next moves on to the following row; the last row gets Done instead.
            itemView.findViewById<TextInputEditText>(R.id.answerTextInput).imeOptions =
                if (isLastPosition) {
                    EditorInfo.IME_ACTION_DONE
                } else {
                    EditorInfo.IME_ACTION_NEXT
                }

            // The field's own hint shows the subtitle only while the field is focused and empty;
            // otherwise it is cleared.
            itemView.findViewById<TextInputEditText>(R.id.answerTextInput).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                itemView.findViewById<TextInputEditText>(R.id.answerTextInput).hint =
                    if (hasFocus) {
                        if (itemView.findViewById<TextInputEditText>(R.id.answerTextInput).text.isNullOrEmpty()) {
                            subTitle
                        } else {
                            ""
                        }
                    } else {
                        ""
                    }
            }

            // Shown only when the installation's debug setting is on.
            if (Installation.current(itemView.context).getShowDebugInfo(itemView.context)) {
                itemView.findViewById<LinearLayout>(R.id.debugViewGroup).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.debugBookingQuestionTextView).text = "Booking Question ID: ${bookingQuestion?.id}"
            }
        }

        fun updateData(bookingQuestion: BookingQuestion, bookingQuestionsAnswer: String?, isLastPosition: Boolean) {
            // Set before delegating so that the setText inside the other updateData already
            // reports against this question.
            this.bookingQuestion = bookingQuestion

            updateData(bookingQuestion.title, bookingQuestion.subTitle, bookingQuestionsAnswer, isLastPosition)

            if (Installation.current(itemView.context).getShowDebugInfo(itemView.context)) {
                itemView.findViewById<LinearLayout>(R.id.debugViewGroup).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.debugBookingQuestionTextView).text = "Booking Question ID: ${this.bookingQuestion?.id}"
            }
        }

        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(inputString: CharSequence?, start: Int, before: Int, count: Int) {
            val answer: String = inputString.toString()
            // A holder never given a question treats its text as the pickup location; once given
            // one, it keeps reporting to it, since the pickup bind does not clear this field.
            bookingQuestion?.let {
                listener.onBookingQuestionUpdated(it, answer)
            } ?: run {
                listener.onPickUpLocationUpdated(answer)
            }
        }
    }
}
