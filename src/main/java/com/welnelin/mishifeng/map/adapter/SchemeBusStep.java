/*
 * A BusStep plus flags telling BusResultListAdapter which kind of row it stands for, or that it is
 * the start or end marker. The constructor takes the bus line, walk, railway and taxi from the
 * given step, and a null step gives a marker with no segment data. The flags are independent of
 * each other; buildSteps sets just one of them per instance.
 */
package com.welnelin.mishifeng.map.adapter;

import com.amap.api.services.route.BusStep;

public class SchemeBusStep extends BusStep {
    /**
     * All flags start false; getChildView checks the type flags in the order walk, bus, railway,
     * taxi.
     */
    private boolean walking = false;
    private boolean bus = false;
    private boolean railway = false;
    private boolean taxi = false;

    private boolean start = false;
    private boolean end = false;

    public SchemeBusStep(BusStep step) {
        // A null step leaves all four segments unset, which is how the start and end markers are
        // built.
        if (step != null) {
            // copy the segments of the wrapped step
            setBusLine(step.getBusLine());
            setWalk(step.getWalk());
            setRailway(step.getRailway());
            setTaxi(step.getTaxi());
        }
    }

    public void setBus(boolean bus) {
        this.bus = bus;
    }

    public void setEnd(boolean end) {
        this.end = end;
    }

    public void setRailway(boolean railway) {
        this.railway = railway;
    }

    public void setStart(boolean start) {
        this.start = start;
    }

    public void setTaxi(boolean taxi) {
        this.taxi = taxi;
    }

    public void setWalking(boolean walking) {
        this.walking = walking;
    }

    public boolean isEnd() {
        return end;
    }

    public boolean isRailway() {
        return railway;
    }

    public boolean isStart() {
        return start;
    }

    public boolean isTaxi() {
        return taxi;
    }

    public boolean isWalking() {
        return walking;
    }

    public boolean isBus() {
        return bus;
    }
}
