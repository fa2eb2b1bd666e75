/*
 * Holds one PayWallProto per service level, five in all, each behind its own getter and setter
 * pair. Nothing is defaulted or derived between levels: a level that is never set stays null, so
 * callers must check a level before reading its limits.
 */
package com.obnevio.velvitra.bean;

import androidx.annotation.Keep;

/**
 * Group-space limits per service level, as the service sends them and as they are stored.
 */
@Keep
public class PayWalls {
    /**
     * Each level is an independent reference that only its setter assigns. The getters return the
     * same object the setter received, so a change made through a returned PayWallProto is seen by
     * every later read of that level.
     */
    private PayWallProto velvitraBasic;
    private PayWallProto velvitraPlus;
    private PayWallProto velvitraPremium;
    private PayWallProto velvitraProfessional;
    private PayWallProto velvitraBusiness;

    public PayWallProto getVelvitraBasic() {
        return velvitraBasic;
    }

    public void setVelvitraBasic(PayWallProto velvitraBasic) {
        this.velvitraBasic = velvitraBasic;
    }

    public PayWallProto getVelvitraPlus() {
        return velvitraPlus;
    }

    public void setVelvitraPlus(PayWallProto velvitraPlus) {
        this.velvitraPlus = velvitraPlus;
    }

    public PayWallProto getVelvitraPremium() {
        return velvitraPremium;
    }

    public void setVelvitraPremium(PayWallProto velvitraPremium) {
        this.velvitraPremium = velvitraPremium;
    }

    public PayWallProto getVelvitraProfessional() {
        return velvitraProfessional;
    }

    public void setVelvitraProfessional(PayWallProto velvitraProfessional) {
        this.velvitraProfessional = velvitraProfessional;
    }

    public PayWallProto getVelvitraBusiness() {
        return velvitraBusiness;
    }

    public void setVelvitraBusiness(PayWallProto velvitraBusiness) {
        this.velvitraBusiness = velvitraBusiness;
    }
}
