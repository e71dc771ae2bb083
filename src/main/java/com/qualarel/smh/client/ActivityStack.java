/*
 * Keeps a process-wide stack of weakly referenced activities so screens can be looked up and
 * finished from anywhere. The caller pushes activities. They are removed singly, by class, or all
 * at once, and each removal also finishes the activity. Because the references are weak, an entry
 * may point to a collected activity, and every lookup skips such entries. The constructor is
 * private, so instance methods only run after getInstance has created the stack.
 */
package com.qualarel.smh.client;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

public class ActivityStack {
    private static ActivityStack instance = null;
    private static Stack<WeakReference<Activity>> activityRefs;
    /**
     * Set by push, getTopActivity and finishAll to the reference they last handled.
     */
    private static WeakReference<Activity> currentRef = null;

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        // 懒汉式单例实现
        if (instance == null) {
            instance = new ActivityStack();
            activityRefs = new Stack<WeakReference<Activity>>();
        }
        return instance;
    }

    /**
     * 将一个Activity添加到堆栈中
     */
    public void push(Activity activity) {
        if (activityRefs == null) {
            activityRefs = new Stack<WeakReference<Activity>>();
        }
        currentRef = new WeakReference<Activity>(activity);
        // Duplicates are allowed: pushing one activity twice adds two entries, and removeActivity
        // drops only the first.
        activityRefs.add(currentRef);
    }

    /**
     * 得到栈顶的Activity
     */
    public Activity getTopActivity() {
        Activity activity = null;
        // Returns null when the stack is empty or when its top activity has been collected.
        if (activityRefs.size() > 0) {
            currentRef = activityRefs.lastElement();
            activity = currentRef.get();
        }
        return activity;
    }

    public boolean isActivityInStack(Activity Act) {
        boolean ret = false;
        // Matching is by component class name, so any live instance of the same activity class
        // counts, not only Act itself.
        String className = Act.getComponentName().getClassName();
        if (activityRefs.size() > 0) {
            for (WeakReference<Activity> tempRef : activityRefs) {
                if (tempRef.get() != null) {
                    if (tempRef.get().getComponentName().getClassName().equals(className)) {
                        ret = true;
                        break;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 从栈中移除一个Activity
     */
    public void removeActivity(Activity activity) {
        if (activity != null) {
            for (Iterator<WeakReference<Activity>> iter = activityRefs.iterator();
                    iter.hasNext();) {
                WeakReference<Activity> weakRef = iter.next();
                if (weakRef.get() != null) {
                    if (activity == weakRef.get()) {
                        iter.remove();
                        break;
                    }
                }
            }
            // This runs even when no entry matched, so an activity that was never pushed is still
            // finished.
            activity.finish();
        }

    }

    /**
     * 结束指定类名的Activity
     */
    public void finishActivityByClass(Class<?> cls) {
        for (WeakReference<Activity> weakRef : activityRefs) {
            // Uses exact class equality, so subclasses do not match, and only the first live match
            // is removed. The break is needed because removeActivity changes the stack while this
            // loop is iterating it.
            if (weakRef.get() != null && weakRef.get().getClass().equals(cls)) {
                removeActivity(weakRef.get());
                break;
            }
        }
    }

    /**
     * 结束所有Activity
     */
    public void finishAll() {
        int size = activityRefs.size();
        for (int i = 0; i < size; i++) {
            // Iterates by index over the size taken at the start; collected activities are
            // skipped, and the stack is cleared afterwards in every case.
            if (activityRefs.get(i) != null) {
                currentRef = activityRefs.get(i);
                if (currentRef.get() != null) {
                    currentRef.get().finish();
                }
            }
        }
        activityRefs.clear();
    }
}
