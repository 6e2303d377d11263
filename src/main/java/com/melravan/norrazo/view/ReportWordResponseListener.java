/*
 * Volley success callback for a word report: it casts the response to ReportWordResp and, on
 * status 200, marks the detail view as reported, shows a toast and relabels the report control.
 */
package com.melravan.norrazo.view;

import android.widget.Toast;

import com.android.volley.Response;
import com.melravan.norrazo.R;
import com.melravan.norrazo.utils.net.ReportWordResp;

class ReportWordResponseListener implements Response.Listener {

    final WordChineseDetailView view;

    ReportWordResponseListener(WordChineseDetailView detailView) {
        view = detailView;
    }

    public void onResponse(Object obj) {
        ReportWordResp resp = (ReportWordResp) obj;
        handleReportResponse(resp);
    }

    public void handleReportResponse(ReportWordResp resp) {
        // Any other status leaves the view unchanged and shows no message.
        if (resp.getStatus() == 200) {
            view.reported = true;
            Toast.makeText(view.context, R.string.already_report_toast_text, Toast.LENGTH_SHORT).show();
            view.reportView.setText(R.string.already_report);
        }
    }
}
