/*
 * Shows a dialog whose title, body and action link come from fragment arguments under the keys
 * "title", "body_text" and "action", so arguments must be set before the view is created. The
 * cancel button dismisses the dialog and then calls an optional close listener. The action button
 * opens the link through a view intent.
 */
package com.pelrorex.footymedia.Utils

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.pelrorex.footymedia.R

class FootyDialog : DialogFragment() {



    /**
     * Only the cancel button triggers this listener; the action button does not.
     */
    var mListener: OnCloseClick? = null
    var mCancelButton: View? = null
    var mActionButton: View? = null
    var mTitle: TextView? = null
    var mBody: TextView? = null

    interface OnCloseClick {
        fun onClose()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {


        // Makes the window background transparent so only the inflated layout's own shape shows.
        // The dialog is null when the fragment is not shown as a dialog.
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        }
        val v = inflater.inflate(R.layout.migrate_users_dialog, container, false)

        mCancelButton = v.findViewById(R.id.cancel_action)
        mActionButton = v.findViewById(R.id.action_btn)

        mTitle = v.findViewById(R.id.title)
        mBody = v.findViewById(R.id.text_body)




        mCancelButton!!.setOnClickListener {
            dismiss()

            if (mListener != null) {
                mListener!!.onClose()
            }
        }


        val title = arguments!!.getString("title")
        val text = arguments!!.getString("body_text")

        mTitle?.text = title
        mBody?.text = text


        val actionUrl = arguments!!.getString("action")


        // The dialog stays open after the link is launched.
        mActionButton!!.setOnClickListener {

            val openURL = Intent(Intent.ACTION_VIEW, Uri.parse(actionUrl))
            startActivity(openURL)
        }
        return v
    }
}
