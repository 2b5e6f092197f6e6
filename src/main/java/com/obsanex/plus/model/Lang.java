package com.obsanex.plus.model;

/**
 * A subtitle language: its name, ISO 639-1 and 639-2 codes, and whether it is the chosen one.
 */
public class Lang {
    private String name;
    /**
     * code2 is the two-letter ISO 639-1 code, code3 the three-letter ISO 639-2 code.
     */
    private String code2;
    private String code3;
    /**
     * Nothing in this class keeps only one language active.
     */
    private boolean active;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode2() {
        return code2;
    }

    public void setCode2(String code2) {
        this.code2 = code2;
    }

    public String getCode3() {
        return code3;
    }

    public void setCode3(String code3) {
        this.code3 = code3;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
