/*
 * Plain holder for three strings, lnk, upl and cak, with no checks. The names lnk and upl match
 * the stored keys that ImageModel maps its link and uploader onto.
 */
package com.privevan.morningkisses.editor.Model;

public class IModel {
    private String lnk;
    private String upl;
    private String cak;

    public String getLnk() {
        return lnk;
    }

    public void setLnk(String lnk) {
        this.lnk = lnk;
    }

    public String getUpl() {
        return upl;
    }

    public void setUpl(String upl) {
        this.upl = upl;
    }

    public String getCak() {
        return cak;
    }

    public void setCak(String cak) {
        this.cak = cak;
    }
}
