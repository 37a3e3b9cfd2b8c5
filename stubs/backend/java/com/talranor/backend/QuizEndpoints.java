// Part of the backend stand-in (stubs/backend): a small working replacement for the app's
// backend, for the tests and the start command.
package com.talranor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Set;
import java.util.TreeSet;

import static com.talranor.backend.Call.invalid;
import static com.talranor.backend.Call.obj;
import static com.talranor.backend.Call.str;
import static com.talranor.backend.Call.valid;

/**
 * The endpoints of the quiz and survey screen (quiz/QuizActivity): the quiz with the user's
 * answers and result, and the answer to one question. Request keys and reply fields follow the
 * app's caller.
 * <p>
 * A quiz is an entry of data.json's {@code quizzes}: type ("Q" a quiz, else a survey), skip
 * ("Y" allowed), is_show_results, pass_percentage, results (from the highest min_percentage
 * down: results, icon, message) and questions (models.QuizData; question_type 1 single choice,
 * 2 multiple choice, 3 survey choice, 4 and 5 text). Only questions 1 and 2 score: one earns its
 * marks when the options chosen are exactly its correct ones in the seed. A survey always passes.
 * <p>
 * The user's attempt is kept in {@code quiz_results} (see {@link HomeEndpoints}), one entry per
 * user_id, quiz_id, target_id and before_after: status ("new", "completed" once passed),
 * answers (question id to the answers sent) and, after the last answer, result
 * {quiz_result_status,results,icon,message} and percentage. A fail keeps "new" and clears the
 * answers for the next attempt.
 */
public final class QuizEndpoints {

    private QuizEndpoints() {
    }

    public static void register(BackendServer server) {
        // GET quiz/quiz_details ?quiz_id&target_id&target_type&before_after[&course_id]
        server.route("quiz/quiz_details", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return details(call);
            }
        });
        // POST quiz/answer {"quiz":{quiz_id,target_id,target_type,is_distribution_marks,
        // before_after,course_id,"answers":[{question_id,answer_id,marks,is_correct[,user_input]}]},"device":{…}}
        server.route("quiz/answer", BackendServer.Access.USER, new Endpoint() {
            @Override
            public JsonObject answer(Call call) {
                return answerQuestion(call);
            }
        });
    }

    private static JsonObject details(Call call) {
        JsonObject quiz = call.state.quiz(call.query("quiz_id"));
        if (quiz == null) {
            return invalid("This quiz is not available.");
        }
        JsonObject entry = entry(call, call.query("quiz_id"), call.query("target_id"), call.query("before_after"), false);
        JsonObject reply = valid("");
        reply.addProperty("type", str(quiz, "type"));
        reply.addProperty("skip", str(quiz, "skip"));
        reply.addProperty("is_show_results", str(quiz, "is_show_results"));
        reply.addProperty("status", entry == null ? "new" : str(entry, "status"));
        if (entry != null && entry.has("result")) {
            reply.add("results", obj(entry, "result"));
        }
        JsonObject answers = obj(entry, "answers");
        JsonArray questions = new JsonArray();
        for (JsonElement e : quiz.getAsJsonArray("questions")) {
            JsonObject question = e.getAsJsonObject().deepCopy();
            JsonArray selected = new JsonArray();
            JsonArray sent = answers.has(str(question, "id")) ? answers.getAsJsonArray(str(question, "id")) : new JsonArray();
            if (sent.size() > 0) {
                // Text answers as {"user_input":…}; chosen options as the keys of one object
                JsonObject picked = new JsonObject();
                for (JsonElement a : sent) {
                    if (isText(question)) {
                        picked.addProperty("user_input", str(a.getAsJsonObject(), "user_input"));
                    } else {
                        picked.addProperty(str(a.getAsJsonObject(), "answer_id"), str(a.getAsJsonObject(), "answer_id"));
                    }
                }
                selected.add(picked);
            }
            question.add("selected_answer_id", selected);
            questions.add(question);
        }
        JsonObject body = new JsonObject();
        body.addProperty("quiz_id", str(quiz, "quiz_id"));
        body.addProperty("title", str(quiz, "title"));
        body.add("questions", questions);
        reply.add("quiz", body);
        return reply;
    }

    private static JsonObject answerQuestion(Call call) {
        JsonObject sent = call.bodyObject("quiz");
        JsonObject quiz = call.state.quiz(str(sent, "quiz_id"));
        JsonArray answers = sent.has("answers") ? sent.getAsJsonArray("answers") : new JsonArray();
        if (quiz == null || answers.size() == 0) {
            return invalid("Please answer the question.");
        }
        String questionId = str(answers.get(0).getAsJsonObject(), "question_id");
        if (question(quiz, questionId) == null) {
            return invalid("This question is not part of the quiz.");
        }
        JsonObject entry = entry(call, str(sent, "quiz_id"), str(sent, "target_id"), str(sent, "before_after"), true);
        JsonArray kept = new JsonArray();
        for (JsonElement a : answers) {
            JsonObject one = new JsonObject();
            one.addProperty("answer_id", str(a.getAsJsonObject(), "answer_id"));
            one.addProperty("user_input", str(a.getAsJsonObject(), "user_input"));
            kept.add(one);
        }
        JsonObject given = obj(entry, "answers");
        given.add(questionId, kept);
        entry.add("answers", given);
        String resultStatus = "";
        if (given.size() == quiz.getAsJsonArray("questions").size()) {
            int percentage = percentage(quiz, given);
            boolean pass = !"Q".equals(str(quiz, "type"))
                    || percentage >= Integer.parseInt(str(quiz, "pass_percentage"));
            resultStatus = pass ? "pass" : "fail";
            JsonObject result = new JsonObject();
            result.addProperty("quiz_result_status", resultStatus);
            for (JsonElement r : quiz.getAsJsonArray("results")) {
                if (percentage >= r.getAsJsonObject().get("min_percentage").getAsInt()) {
                    result.addProperty("results", str(r.getAsJsonObject(), "results"));
                    result.addProperty("icon", str(r.getAsJsonObject(), "icon"));
                    result.addProperty("message", str(r.getAsJsonObject(), "message"));
                    break;
                }
            }
            entry.add("result", result);
            entry.addProperty("percentage", percentage);
            if (pass) {
                entry.addProperty("status", "completed");
            } else {
                entry.add("answers", new JsonObject());
            }
        }
        JsonObject reply = valid("Answer saved.");
        reply.addProperty("status", str(entry, "status"));
        reply.addProperty("quiz_result_status", resultStatus);
        return reply;
    }

    /**
     * @return the share (0-100) of the scoring questions' marks that the answers earned; 100
     *     when no question scores
     */
    private static int percentage(JsonObject quiz, JsonObject given) {
        int total = 0;
        int earned = 0;
        for (JsonElement e : quiz.getAsJsonArray("questions")) {
            JsonObject question = e.getAsJsonObject();
            String type = str(question, "question_type");
            if (!"1".equals(type) && !"2".equals(type)) {
                continue;
            }
            int marks = Integer.parseInt(str(question, "marks"));
            total += marks;
            Set<String> right = new TreeSet<String>();
            for (JsonElement o : question.getAsJsonArray("options")) {
                if ("Y".equals(str(o.getAsJsonObject(), "is_correct"))) {
                    right.add(str(o.getAsJsonObject(), "id"));
                }
            }
            Set<String> chosen = new TreeSet<String>();
            for (JsonElement a : given.getAsJsonArray(str(question, "id"))) {
                chosen.add(str(a.getAsJsonObject(), "answer_id"));
            }
            earned += right.equals(chosen) ? marks : 0;
        }
        return total == 0 ? 100 : earned * 100 / total;
    }

    private static boolean isText(JsonObject question) {
        String type = str(question, "question_type");
        return "4".equals(type) || "5".equals(type);
    }

    private static JsonObject question(JsonObject quiz, String id) {
        for (JsonElement e : quiz.getAsJsonArray("questions")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * @return the user's entry in quiz_results for that quiz, target and before_after; a new one
     *     (status "new") when create is set, else null
     */
    private static JsonObject entry(Call call, String quizId, String targetId, String beforeAfter, boolean create) {
        for (JsonElement e : call.state.array("quiz_results")) {
            JsonObject o = e.getAsJsonObject();
            if (call.user.id.equals(str(o, "user_id")) && quizId.equals(str(o, "quiz_id"))
                    && targetId.equals(str(o, "target_id")) && beforeAfter.equals(str(o, "before_after"))) {
                return o;
            }
        }
        if (!create) {
            return null;
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("user_id", call.user.id);
        entry.addProperty("quiz_id", quizId);
        entry.addProperty("target_id", targetId);
        entry.addProperty("target_type", str(call.bodyObject("quiz"), "target_type"));
        entry.addProperty("before_after", beforeAfter);
        entry.addProperty("status", "new");
        call.state.array("quiz_results").add(entry);
        return entry;
    }
}
