// Stand-in for MaterialShowcaseView's config (first-run hints library): the delay before each hint.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
    long delay;

    public void setDelay(long delay) { this.delay = delay; }
}
