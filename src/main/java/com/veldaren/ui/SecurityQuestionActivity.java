/*
 * Lets the user choose one of ten fixed security questions from a spinner, type an answer, and
 * store both through Utils under Constant.SECURITY_QUESTION and Constant.SECURITY_ANSWER before
 * moving on to DashBoardActivity. The spinner listener keeps the chosen text in the question
 * field, and the submit click reads it from there. An empty answer shows a message and stays on
 * the screen.
 */
package com.veldaren.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.veldaren.R;
import com.veldaren.utils.AlertMessages;
import com.veldaren.utils.Constant;
import com.veldaren.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SecurityQuestionActivity extends AppCompatActivity {

    CoordinatorLayout coordinatorLayout;
    private String TAG = "SecurityQuestionActivity";
    private Spinner spinnerQuestion;
    private EditText etAnswer;
    private TextView tvSubmit;
    private List<String> listQuestions;
    /**
     * Starts empty and holds the text of the last selected spinner item; while it is still empty,
     * submit saves nothing.
     */
    private String question = "";
    private AlertMessages message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_question);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.snackbarCoordinatorLayout);

        spinnerQuestion = (Spinner) findViewById(R.id.sp_questions);
        etAnswer = (EditText) findViewById(R.id.et_answer);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        Snackbar.make(coordinatorLayout, "welcome to youe app", Snackbar.LENGTH_LONG).show();
        message = new AlertMessages(this);
        // The order of the adds below gives the spinner positions 0 to 9.
        listQuestions = new ArrayList<String>();

        listQuestions.add("What is your pet\u2019s name?");
        listQuestions.add("What is your favorite movie?");
        listQuestions.add("Which phone number do you remember most from your childhood?");
        listQuestions.add("What was your childhood nickname?");
        listQuestions.add("What was your besty name?");
        listQuestions.add("What is your favorite game");
        listQuestions.add("What is your favorite food");
        listQuestions.add("Name of your first Love");
        listQuestions.add("What is your BirthDate");
        listQuestions.add("In what city were you born?");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, listQuestions);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerQuestion.setAdapter(dataAdapter);
        spinnerQuestion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the displayed question text itself, not its position, so the saved value
                // is the full question string.
                question = parent.getItemAtPosition(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is refused; an answer of just spaces, such as " ", passes
                // this check and is saved.
                if (!etAnswer.getText().toString().isEmpty()
                        && etAnswer.getText().toString() != null) {
                    String answer = etAnswer.getText().toString();
                    // With no question chosen, nothing is stored, but the dashboard still opens
                    // below.
                    if (!question.equals("")) {
                        Utils.saveToUserDefaults(SecurityQuestionActivity.this,
                                Constant.SECURITY_QUESTION, question);
                        Utils.saveToUserDefaults(SecurityQuestionActivity.this,
                                Constant.SECURITY_ANSWER, answer);

                    }
                    // Reads the question back under the same key to log what was stored.
                    Log.d(TAG, "Question----" + Utils.getFromUserDefaults(SecurityQuestionActivity.this,
                            Constant.SECURITY_QUESTION));
                    Intent i = new Intent(SecurityQuestionActivity.this, DashBoardActivity.class);
                    startActivityForResult(i, 1);
                    // Finishing right away takes this screen off the back stack, so Back from the
                    // dashboard does not return here.
                    finish();
                } else {
                    message.showCutomMessage("Please type your answer.");
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the screen started with request code 1 returns RESULT_OK, this one passes RESULT_OK
        // to its own caller and closes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
