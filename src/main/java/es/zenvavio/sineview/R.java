package es.zenvavio.sineview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int sv_sine_alpha = 2130969029;
        public static final int sv_sine_amplitude = 2130969030;
        public static final int sv_sine_animation_time_millis = 2130969031;
        public static final int sv_sine_color = 2130969032;
        public static final int sv_sine_fill = 2130969033;
        public static final int sv_sine_periods_to_show = 2130969034;
        public static final int sv_sine_phase = 2130969035;

        private attr() {
        }
    }

    public static final class styleable {
        public static final int SineView_sv_sine_alpha = 0;
        public static final int SineView_sv_sine_amplitude = 1;
        public static final int SineView_sv_sine_animation_time_millis = 2;
        public static final int SineView_sv_sine_color = 3;
        public static final int SineView_sv_sine_fill = 4;
        public static final int SineView_sv_sine_periods_to_show = 5;
        public static final int SineView_sv_sine_phase = 6;
        public static final int[] SineView = new int[] {
            R.attr.sv_sine_alpha,
            R.attr.sv_sine_amplitude,
            R.attr.sv_sine_animation_time_millis,
            R.attr.sv_sine_color,
            R.attr.sv_sine_fill,
            R.attr.sv_sine_periods_to_show,
            R.attr.sv_sine_phase
        };

        private styleable() {
        }
    }
}
