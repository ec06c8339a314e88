/*
 * Parses the title's meta/questions.json, a JSON object whose keys are numeric question ids, into
 * Question models kept in a map for lookup by id. init stores the choice-numbering flag and then
 * parses, so the flag decides whether option keys read as digits or letters. Match-the-columns
 * types fill separate left and right option maps, other types a single map, and each question gets
 * its answer string plus that answer split into correct options. A missing option entry is skipped
 * alone, but a missing required field stops the whole parse, keeping only questions stored so far.
 */
package com.telbeza.constellation.repository.dataprovider;

import android.content.Context;

import com.telbeza.constellation.repository.models.Question;
import com.telbeza.constellation.repository.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class QuestionsDataProvider extends EntityDataProvider {
    /**
     * These two type ids switch parsing to left and right option lists; any other type id uses the
     * single option list.
     */
    private static final int QUESTION_TYPE_MATCH_COLUMNS = 6;
    public static final int QUESTION_TYPE_MATCH_COLUMNS_MULTIPLE_CHOICE = 7;
    /**
     * Option keys in the JSON are a prefix plus a suffix: ch for ordinary questions, lch and rch
     * for the left and right columns, e.g. chA or lch2.
     */
    private final String CHOICE_PREFIX = "ch";
    private final String LHS_CHOICE_PREFIX = "lch";
    private final String RHS_CHOICE_PREFIX = "rch";
    private final String QUESTION_COMPLEXITY = "complexity";
    private final String QUESTION_NO_OF_OPTIONS = "numberOfOptions";
    private final String QUESTION_NO_OF_OPTIONS_LHS = "numberOfOptionsLHS";
    private final String QUESTION_NO_OF_OPTIONS_RHS = "numberOfOptionsRHS";
    private final String QUESTION_HTML = "questionHTML";
    private final String QUESTION_TYPE_ID = "typeid";
    private final String OPTION_EXPLANATION_HTML = "optExplHTML";
    private final String QUESTION_LAYOUT = "Layout";
    private final String ANSWER = "ans";
    private boolean mOptionChoiceNumerical;
    /**
     * Never cleared, so a second init overwrites ids it finds again and keeps the rest.
     */
    private Map<Integer, Question> mQuestionMap = new HashMap<>();

    /**
     * The flag is stored before parsing because parseAndLoadContent reads it; the base reload runs
     * the two-argument init, which this class does not override, so reload does not re-read
     * questions.
     */
    @Override
    public void init(Context context, String basePath, String indexPath, boolean
            optionChoiceNumerical) {
        super.init(context, basePath, indexPath, optionChoiceNumerical);
        mOptionChoiceNumerical = optionChoiceNumerical;
        parseAndLoadContent(context, getTitleContentPath("meta" + File.separator + "questions.json"));
    }

    public Question getQuestion(int id) {
        return mQuestionMap.get(id);
    }

    /**
     * An id with no question adds null, so the result has one entry per requested id, in the same
     * order.
     */
    public List<Question> getQuestionList(int[] ids) {
        List<Question> questions = new ArrayList<>();
        for (int id : ids)
            questions.add(mQuestionMap.get(id));
        return questions;
    }

    private void parseAndLoadContent(Context context, String filePath) {
        try {
            JSONObject questionRoot = new JSONObject(FileUtils.readFile(context, filePath));
            // Each top-level key is a question id; a non-numeric key makes Integer.parseInt throw
            // NumberFormatException, which is not among the caught types and so leaves init.
            Iterator<String> iterator = questionRoot.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                JSONObject questionJsonObject = (JSONObject) questionRoot.get(key);
                Question question = new Question();
                question.setQuestionJSON(questionJsonObject);
                // getString throws JSONException when a field is absent, jumping to the outer
                // catch and dropping this and every later question.
                question.setComplexity(questionJsonObject.getString(QUESTION_COMPLEXITY));
                question.setId(Integer.parseInt(key));
                question.setTypeId(questionJsonObject.getString(QUESTION_TYPE_ID));
                question.setQuestionHtml(questionJsonObject.getString(QUESTION_HTML));
                question.setRationale(questionJsonObject.getString(OPTION_EXPLANATION_HTML));
                question.setLayout(questionJsonObject.getString(QUESTION_LAYOUT));

                if (questionJsonObject.getInt(QUESTION_TYPE_ID) == QUESTION_TYPE_MATCH_COLUMNS ||
                        questionJsonObject.getInt(QUESTION_TYPE_ID)
                                == QUESTION_TYPE_MATCH_COLUMNS_MULTIPLE_CHOICE) {
                    // Counts are stored as strings and parsed; a count of 0 leaves that map empty.
                    int numOfOptions = Integer.parseInt(questionJsonObject.getString
                            (QUESTION_NO_OF_OPTIONS_LHS));
                    question.setNumberOfOptionsLHS(numOfOptions);
                    Map<String, String> options = new HashMap<>();
                    if (mOptionChoiceNumerical) {
                        // count runs one ahead of i, so three options read lch1 to lch3 and store
                        // them under keys 1 to 3.
                        int count = 1;
                        for (int i = 0; i < numOfOptions; i++, count++) {
                            String keyCh = LHS_CHOICE_PREFIX + count;
                            try {
                                // A missing key is printed and skipped, so the map may hold fewer
                                // entries than the declared count.
                                options.put(String.valueOf(count), questionJsonObject.getString(keyCh));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        question.setOptionsLHS(options);
                        numOfOptions = Integer.parseInt(questionJsonObject.getString
                                (QUESTION_NO_OF_OPTIONS_RHS));
                        question.setNumberOfOptionsRHS(numOfOptions);

                        // A fresh map keeps right-hand options apart from the left map already
                        // handed to the question.
                        options = new HashMap<>();
                        count = 1;
                        for (int i = 0; i < numOfOptions; i++, count++) {
                            String keyCh = RHS_CHOICE_PREFIX + count;
                            try {
                                options.put(String.valueOf(count), questionJsonObject.getString(keyCh));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // In letter mode count starts at 65, which casts to 'A', so two options
                        // read lchA and lchB under keys A and B.
                        for (int i = 0, count = 65; i < numOfOptions; i++, count++) {
                            String keyCh = LHS_CHOICE_PREFIX + (char) count;
                            try {
                                options.put(String.valueOf((char) count), questionJsonObject.getString
                                        (keyCh));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        question.setOptionsLHS(options);

                        numOfOptions = Integer.parseInt(questionJsonObject.getString
                                (QUESTION_NO_OF_OPTIONS_RHS));
                        question.setNumberOfOptionsRHS(numOfOptions);

                        options = new HashMap<>();
                        for (int i = 0, count = 65; i < numOfOptions; i++, count++) {
                            String keyCh = RHS_CHOICE_PREFIX + (char) count;
                            try {
                                options.put(String.valueOf((char) count), questionJsonObject.getString
                                        (keyCh));
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Both branches of the match case arrive here with options holding the
                    // right-hand map.
                    question.setOptionsRHS(options);
                } else {
                    int numOfOption = Integer.parseInt(questionJsonObject.getString
                            (QUESTION_NO_OF_OPTIONS));
                    question.setNumberOfOptions(numOfOption);

                    Map<String, String> options = new HashMap<>();
                    if (mOptionChoiceNumerical) {
                        int count = 1;
                        for (int i = 0; i < numOfOption; i++, count++) {
                            String keyCh = CHOICE_PREFIX + count;
                            try {
                                options.put(String.valueOf(count), questionJsonObject.getString(keyCh));
                            } catch (Exception e) {
                            }
                        }
                    } else {
                        // Same letter scheme for ordinary questions: four options read chA to chD
                        // under keys A to D.
                        for (int i = 0, count = 65; i < numOfOption; i++, count++) {
                            String keyCh = CHOICE_PREFIX + (char) count;
                            try {
                                options.put(String.valueOf((char) count), questionJsonObject.getString
                                        (keyCh));
                            } catch (Exception e) {
                            }
                        }
                    }
                    question.setOptions(options);
                }
                question.setAnswer(questionJsonObject.getString(ANSWER));
                // Spaces are removed before splitting on commas, so an answer of "A, C" becomes
                // the list A and C.
                question.setCorrectOptions(Arrays.asList(questionJsonObject.getString(ANSWER).replace
                        (" ", "").split(",")));
                mQuestionMap.put(Integer.parseInt(key), question);
            }
        } catch (JSONException | IOException je) {
            je.printStackTrace();
        }
    }
}
