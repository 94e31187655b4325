/*
 * Holds an immutable onboarding page: title and text strings, a colour int and a drawable resource
 * id. Values come from a Builder whose setters can be chained in any order, and build copies them
 * into a new step.
 */
package modules.downloader.app.core.common.onboarding;

/**
 * One page of an onboarding flow: a title, a text, an image and a background colour.
 */
public class OnboardingStep {
    private final String title;
    private final String content;
    private final int backgroundColor;
    private final int drawable;

    /**
     * Copies the builder's values at build time, so changing the builder afterwards leaves steps
     * that were already built unchanged.
     */
    private OnboardingStep(Builder builder) {
        this.title = builder.title;
        this.content = builder.content;
        this.backgroundColor = builder.backgroundColor;
        this.drawable = builder.drawable;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getDrawable() {
        return drawable;
    }

    public static class Builder {
        private String title;
        private String content;
        private int backgroundColor;
        /**
         * A setter that is never called leaves its field at the Java default: null for the strings
         * and 0 for the ints.
         */
        private int drawable;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setDrawable(int drawable) {
            this.drawable = drawable;
            return this;
        }

        /**
         * Each call returns a new step from the builder's current values, so one builder can
         * produce several steps.
         */
        public OnboardingStep build() {
            return new OnboardingStep(this);
        }
    }
}
