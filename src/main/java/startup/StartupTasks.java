package startup;

import executor.TaskExecutor;

public final class StartupTasks {
    public static final TaskExecutor executor = new TaskExecutor();
}
