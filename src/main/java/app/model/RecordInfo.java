/*
 * Mutable record of one entry: an int id, a long time, and equation, result and remarks strings,
 * each with a getter and a setter.
 */
package app.model;

public class RecordInfo {

    /**
     * time and id both start at 0 and the three strings start null, so readers see these defaults
     * until a setter runs.
     */
    private long time = 0;

    public long getTime() {
        return time;
    }

    private String equation;

    public String getEquation() {
        return equation;
    }

    private String remarks;

    public String getRemarks() {
        return remarks;
    }

    private String result;

    public String getResult() {
        return result;
    }

    private int id;

    public int getId() {
        return id;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setEquation(String equation) {
        this.equation = equation;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setId(int id) {
        this.id = id;
    }


}
