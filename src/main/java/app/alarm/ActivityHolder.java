package app.alarm;

import net.drabetia.MainActivity;

public final class ActivityHolder {
    public final MainActivity activity;
    public ActivityHolder(MainActivity activity) {
        this.activity = activity;
    }
}
