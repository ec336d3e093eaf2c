/*
 * Plain data holder for a job: a list of paths, a name, a label, a list of flags and a JobState.
 * The getters return the stored lists themselves, so changes made through them change the job.
 * Nothing here moves the state from one value to another.
 */
package app.model;

import java.util.ArrayList;

public class ConversionJob {
    public enum JobState {
        START,
        RUNNING,
        COMPLETED,
        VIEW
    }

    public ArrayList<String> paths;
    public String name;
    public String label;
    public JobState state;
    public ArrayList<Boolean> flags;


    public ArrayList<Boolean> getFlags() {
        return flags;
    }

    public JobState getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public ArrayList<String> getPaths() {
        return paths;
    }

    public void setFlags(ArrayList<Boolean> flags) {
        this.flags = flags;
    }

    public void setState(JobState state) {
        this.state = state;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }
}
