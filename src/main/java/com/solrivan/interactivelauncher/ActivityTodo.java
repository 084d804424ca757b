package com.solrivan.interactivelauncher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.solrivan.interactivelauncher.Preference.UserPreferenceManager;
import com.solrivan.interactivelauncher.ai.models.TodoItem;
import com.solrivan.interactivelauncher.android.LauncherUtils;
import com.solrivan.interactivelauncher.device.AlarmScheduler;
import com.solrivan.interactivelauncher.device.DeviceManager;
import com.solrivan.interactivelauncher.ui.UiMessenger;
import com.solrivan.interactivelauncher.util.GsonParser;
import com.solrivan.interactivelauncher.util.VoiceCommandTextHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityTodo extends Activity {

    WebView webView;
    List<TodoItem> todoList;


    /**
     * Either appends a new item or folds the message into the last item. Folding happens only when
     * the list is non-empty, the message contains neither "new" nor the Unicode-escaped word,
     * isMessage is false, and the last item was created under two minutes earlier. In that case
     * the last item gets a newline and the new text, and its createdDate moves to date. Example:
     * last item "milk" and a call one minute later with "eggs" leave one item, "milk\neggs".
     */
    private void addTodo(String title, String message, boolean done, long date, boolean isMessage) {
        //prevents duplicate entry

        if (todoList.size() > 0 && !message.contains("\u0928\u092f\u093e") && !message.contains("new") && !isMessage) {
            TodoItem lastTodo = todoList.get(todoList.size() - 1);
            // The gap in minutes between the last item's creation and this one.
            double minuteDifference = VoiceCommandTextHelper.minutesBetween(lastTodo.createdDate, date);
            // A gap of 2 minutes or more starts a new item with a fresh random id instead.
            if (minuteDifference < 2) {
                lastTodo.message = lastTodo.message + "\n" + message;
                lastTodo.createdDate = date;
            } else {
                TodoItem item = new TodoItem();
                item.id = VoiceCommandTextHelper.randomUuid();
                item.done = done;
                item.title = title;
                item.message = message;
                item.createdDate = date;
                todoList.add(item);
            }
        } else {
            TodoItem item = new TodoItem();
            item.id = VoiceCommandTextHelper.randomUuid();
            item.done = done;
            item.title = title;
            item.message = message;
            item.createdDate = date;
            todoList.add(item);
        }
        // Saves the preference, which holds this same list, so the new or merged item is
        // persisted.
        UserPreferenceManager.getInstance().savePreferenceAsync(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo);
    }

    public class TodoJsBridge {
        private Context context;

        public TodoJsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public String getTodoList() {
            GsonParser<List<TodoItem>> parser = new GsonParser<>(true);
            // Serializes the whole current list to a JSON string for the page.
            return parser.toJson2(todoList);
        }

        @JavascriptInterface
        public void updateTodo(String id, String todoMessage) {
            UserPreferenceManager.getInstance().updateTodo(id, todoMessage);
        }

        @JavascriptInterface
        public void addTodoItem(String message, long date) {
            // isMessage is true here, so entries from the page are never merged into the previous
            // item.
            addTodo("", message, false, date, true);
            UserPreferenceManager.getInstance().saveThrottled();
        }

        @JavascriptInterface
        public void shareTodo(String id) {
            // Searches by id and shares the first match, with "##" turned into line breaks; an
            // unknown id does nothing.
            for (TodoItem todoItem : todoList) {
                if (todoItem.id.equals(id)) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, todoItem.message.replaceAll("##", "\n"));
                    Intent shareIntent = Intent.createChooser(sendIntent, "Share via");
                    startActivity(shareIntent);
                    break;
                }
            }
        }

        @JavascriptInterface
        public void readTodo(String id) {
            String message = "";
            for (TodoItem todoItem : todoList) {
                if (todoItem.id.equals(id)) {
                    // Turns "##" into line breaks, drops each "[]", then drops every "]" together
                    // with any run of "[" just before it. An unknown id leaves message empty.
                    message = todoItem.message.replaceAll("##", "\n").replaceAll("\\[\\]", "").replaceAll("\\[*\\]", "");
                    break;
                }
            }
            App.appContext = getApplicationContext();
            DeviceManager.speak(message, 3, 0.0F);
        }

        @JavascriptInterface
        public String getConfig() {
            GsonParser<Boolean> parser = new GsonParser<>(true);
            return parser.toJson2(App.setupDone);
        }

        @JavascriptInterface
        public void hideApp() {
            finish();
        }

        @JavascriptInterface
        public void deleteTodo(String id) {
            TodoItem todo = null;
            for (TodoItem todoItem : todoList) {
                if (todoItem.id.equals(id)) {
                    todo = todoItem;
                    break;
                }
            }
            // Removes the matched item from the preference's list, or null when no id matched, and
            // then saves.
            UserPreferenceManager.getInstance().getPreference().todoList.remove(todo);
            UserPreferenceManager.getInstance().savePreferenceAsync(true);
            // Re-binds the field to the preference's list so later bridge calls see the removal.
            todoList = UserPreferenceManager.getInstance().getPreference().todoList;
            // Reminder items have a scheduled alarm, which must be cancelled too.
            if (todo != null && todo.isReminder) {
                AlarmScheduler.ignore(todo.id);
                UiMessenger.queueSpeech("Reminder delete.");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Calls the page's hideFocused function; webView is assigned in onResume, which runs
        // before onPause.
        webView.loadUrl("javascript:hideFocused()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.appContext = getApplicationContext();
        todoList = UserPreferenceManager.getInstance().getPreference().todoList;
        // Stores the new empty list back into the preference so the field and the stored data
        // share one list.
        if (todoList == null) {
            todoList = new ArrayList<>();
            UserPreferenceManager.getInstance().getPreference().todoList = todoList;
        }

        webView = findViewById(R.id.todo_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("file:///android_asset/todo_list/todo_web_view.html");
        // A new bridge is registered on each resume, since the page is also reloaded each time.
        webView.addJavascriptInterface(new TodoJsBridge(this), "todo");
        LauncherUtils.animateView(findViewById(R.id.todo_web_view), -500, 0.5f, 200, 200);
    }
}
