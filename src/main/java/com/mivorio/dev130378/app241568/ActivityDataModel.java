/*
 * Keeps one shared model per history file name, listing the activities that resolve the current
 * intent, ranked by the choice history. get() creates and caches a model under a lock, reading the
 * history file first; setIntent rebuilds the target list and reranks. getActivityIntent and
 * moveToTop both add a history record, which trims the history to 50, rewrites the file and
 * reranks. Every rerank notifies the DataSetObservable observers. Only get() takes a lock.
 */
package com.mivorio.dev130378.app241568;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The share targets: the activities that handle the share intent (RankedApp), ranked by PlaylistRanker
 * from the history of choices (ActivityTimeWeight), which is kept in an XML file of the app's files.
 * One model per history file.
 */
final class ActivityDataModel extends DataSetObservable {
    /**
     * Past this count the oldest records are dropped.
     */
    private static final int HISTORY_MAX_SIZE = 50;
    /**
     * Weight of an ordinary choice.
     */
    private static final float CHOICE_WEIGHT = 1.0f;
    /** How far a new default is lifted above the old one. */
    private static final float DEFAULT_ACTIVITY_INFLATION = 5;
    /**
     * Keyed by the name passed to get, before the .xml suffix is added.
     */
    private static final Map<String, ActivityDataModel> models = new HashMap<>();

    private final Context context;
    private final String historyFileName;
    private final List<RankedApp> activities = new ArrayList<>();
    private final List<ActivityTimeWeight> history = new ArrayList<>();
    private final ListPairCallback ranker = new PlaylistRanker(this, (byte) 0);
    private Intent intent;

    private ActivityDataModel(Context context, String historyFileName) {
        // The application context is kept because the model lives on in the static map after any
        // activity that asked for it.
        this.context = context.getApplicationContext();
        // Example: "share_history" becomes "share_history.xml"; a name already ending in .xml is
        // kept as it is.
        this.historyFileName = historyFileName.endsWith(".xml") ? historyFileName : historyFileName + ".xml";
    }

    static ActivityDataModel get(Context context, String historyFileName) {
        synchronized (models) {
            ActivityDataModel model = models.get(historyFileName);
            if (model == null) {
                model = new ActivityDataModel(context, historyFileName);
                // The history is read once, before the model goes into the map.
                model.readHistory();
                models.put(historyFileName, model);
            }
            return model;
        }
    }

    void setIntent(Intent intent) {
        // Only the same intent instance skips the requery; an equal but distinct instance still
        // requeries.
        if (this.intent == intent) {
            return;
        }
        this.intent = intent;
        activities.clear();
        // A null intent leaves the list empty, and rank then only notifies observers.
        if (intent != null) {
            for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
                activities.add(new RankedApp(this, info));
            }
        }
        rank();
    }

    int getActivityCount() {
        return activities.size();
    }

    ResolveInfo getActivity(int index) {
        return activities.get(index).resolveInfo;
    }

    /** The top ranked target, or null when there is none. */
    ResolveInfo getDefaultActivity() {
        return activities.isEmpty() ? null : activities.get(0).resolveInfo;
    }

    int getHistorySize() {
        return history.size();
    }

    /** The index of the given target, or -1. */
    int chooseActivity(ResolveInfo activity) {
        for (int i = 0; i < activities.size(); i++) {
            // Matched by identity, so the ResolveInfo must come from this model's own list.
            if (activities.get(i).resolveInfo == activity) {
                return i;
            }
        }
        return -1;
    }

    /** The share intent aimed at target index; the choice is added to the history. */
    Intent getActivityIntent(int index) {
        ComponentName name = componentOf(activities.get(index));
        // Copies the share intent and pins it to the chosen component.
        Intent choice = new Intent(intent);
        choice.setComponent(name);
        addHistory(new ActivityTimeWeight(name, System.currentTimeMillis(), CHOICE_WEIGHT));
        return choice;
    }

    /** Makes target index the default, with a choice weighted to lift it above the current one. */
    void moveToTop(int index) {
        RankedApp chosen = activities.get(index);
        // Example: top weight 8 and chosen weight 2 give a record weighing 8 - 2 + 5 = 11, the gap
        // to the top plus DEFAULT_ACTIVITY_INFLATION.
        float weight = activities.get(0).weight - chosen.weight + DEFAULT_ACTIVITY_INFLATION;
        addHistory(new ActivityTimeWeight(componentOf(chosen), System.currentTimeMillis(), weight));
    }

    private static ComponentName componentOf(RankedApp app) {
        return new ComponentName(app.resolveInfo.activityInfo.packageName, app.resolveInfo.activityInfo.name);
    }

    private void addHistory(ActivityTimeWeight record) {
        history.add(record);
        // Removes from the front, where the oldest records sit, because new ones are appended.
        while (history.size() > HISTORY_MAX_SIZE) {
            history.remove(0);
        }
        // Written before reranking, so each choice reaches the file right away.
        writeHistory();
        rank();
    }

    private void rank() {
        // With no targets the ranker is skipped, but observers still hear of the change.
        if (!activities.isEmpty()) {
            // The ranker gets a read-only view of the history, so it can't change it.
            ranker.onListsReady(activities, Collections.unmodifiableList(history));
        }
        notifyChanged();
    }

    private void readHistory() {
        // A missing file throws here and ends in the catch, leaving an empty history.
        try (FileInputStream in = context.openFileInput(historyFileName)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            // Only historical-record start tags are read; the root tag and everything else are
            // passed over.
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
                    history.add(new ActivityTimeWeight(parser.getAttributeValue(null, "activity"),
                            Long.parseLong(parser.getAttributeValue(null, "time")),
                            Float.parseFloat(parser.getAttributeValue(null, "weight"))));
                }
            }
        } catch (Exception e) {
            // no history yet, or an unreadable one: the ranking starts afresh
            history.clear();
        }
    }

    private void writeHistory() {
        // Each write replaces the whole file with the full history held in memory.
        try (FileOutputStream out = context.openFileOutput(historyFileName, Context.MODE_PRIVATE)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "historical-records");
            for (ActivityTimeWeight record : history) {
                serializer.startTag(null, "historical-record");
                // flattenToString gives the component as one string, which readHistory hands back
                // as the activity attribute.
                serializer.attribute(null, "activity", record.activity.flattenToString());
                serializer.attribute(null, "time", String.valueOf(record.time));
                serializer.attribute(null, "weight", String.valueOf(record.weight));
                serializer.endTag(null, "historical-record");
            }
            serializer.endTag(null, "historical-records");
            serializer.endDocument();
        } catch (IOException e) {
            // the history stays in memory for this run
        }
    }
}
