/*
 * Read-only pair of branch name and number, both strings, with getters only.
 */
package com.quarero.chamahushi.bean;

/**
 * 银行网点及其联行号 (my/lhh)
 */
public class LLHBean {
    private String branchname;
    private String number;

    public String getBranchname() {
        return branchname;
    }

    public String getNumber() {
        return number;
    }
}
