package com.qihoo.gamecenter.sdk.support.systemmessage.task;

/**
 * What the system message tasks answer with: the task's number, the server's errno as text
 * (null when no answer could be read) and the parsed result (null then too).
 */
public class TaskCallbacks {
    public static final int TASK_QUERY_MESSAGE = 1;
    public static final int TASK_MESSAGE_LIST = 2;
    public static final int TASK_MARK_READED = 3;

    public interface TaskListener<T> {
        void onTaskResult(int taskName, String code, T result);
    }
}
