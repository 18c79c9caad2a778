/*
 * Receives edited booking answers and pickup locations; both methods default to doing nothing.
 */
package com.melvonix.android.vidi.bookingquestion

import com.melvonix.android.vidi.data.model.BookingQuestion

interface BookingQuestionsListListener {
    fun onBookingQuestionUpdated(bookingQuestion: BookingQuestion, answer: String) {}
    fun onPickUpLocationUpdated(answer: String) {}
}
