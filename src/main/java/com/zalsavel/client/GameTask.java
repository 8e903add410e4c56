/*
 * Pairs a TaskData with a progress status that starts at STATUS_ACCEPT. The int constructor looks
 * up the data through Game.getTaskData, and toString shows the task name.
 */
package com.zalsavel.client;

import com.zalsavel.client.data.TaskData;

public class GameTask {
    
    TaskData taskData;
    byte status;
    
    public static final byte STATUS_ACCEPT = 0; // 接受了
    public static final byte STATUS_DONE = 1; // 做完了
    public static final byte STATUS_FINISH = 2; // 交完了
    
    public GameTask(TaskData data) {
        taskData = data;
        status = STATUS_ACCEPT;
    }
    
    public GameTask(int taskSortID) {
        this(Game.getTaskData(taskSortID));
    }
    
    public String toString() {
        return taskData.name;
    }
}
