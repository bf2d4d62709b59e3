/*
 * Builds the result dialog for a finished exercise. It counts the answers whose correct answer
 * equals the user's answer, shows the total, correct and wrong counts and the given rank text, and
 * sizes the dialog to 90% of the screen width. One button closes the dialog; the other opens
 * AnalysisActivity with both lists as extras and then closes it.
 */
package com.selrito.ekaoren.study;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selrito.R;
import com.selrito.ekaoren.bean.Answersdata;
import com.selrito.ekaoren.bean.QuestionsInfo;
import com.selrito.ekaoren.http.FileUtil;

import java.util.ArrayList;

public class ResultDialog {

	public static Dialog createDialog(final Context context,
			final ArrayList<QuestionsInfo> questionInfo,
			final ArrayList<Answersdata> answersList, String myRank) {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_result);
				
		Window w = dialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		int width = (int) (FileUtil.getScreenWidth(context) * 0.90);
		lp.width = width;

		
		TextView total = (TextView) dialog.findViewById(R.id.total);
		TextView correctTxt = (TextView) dialog.findViewById(R.id.correct);
		TextView errorTxt = (TextView) dialog.findViewById(R.id.error);
		TextView rank = (TextView) dialog.findViewById(R.id.rank);
		TextView examok = (TextView) dialog.findViewById(R.id.examok);
		TextView examgetanswer = (TextView) dialog
				.findViewById(R.id.examgetanswer);

		total.setText(" " + answersList.size());
		rank.setText(myRank);
		
		// For example, 10 answers with 7 matches show 7 correct and 3 wrong; an empty list shows 0
		// and 0.
		int correct = 0;
		for (int i = 0; i < answersList.size(); i++) {
			if (answersList.get(i).getAnswer() == answersList.get(i)
					.getUseranswer()) {
				correct++;
			}
		}

		correctTxt.setText(correct + "");
		errorTxt.setText(answersList.size() - correct + "");
		examok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		examgetanswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AnalysisActivity.class);
				// Both lists go along as extras, so the analysis screen receives the same
				// questions and answers that were counted here.
				intent.putExtra("questionInfo", questionInfo);
				intent.putExtra("answersList", answersList);			
				context.startActivity(intent);
				dialog.dismiss();
			}
		});

		// The dialog is returned without being shown; the caller has to show it.
		return dialog;
	}

}
