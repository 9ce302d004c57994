package androidx.recyclerview;

public final class R {

    private R() {
    }

    public static final class attr {

        public static int fastScrollEnabled = 0x7f0401c9;

        public static int fastScrollHorizontalThumbDrawable = 0x7f0401ca;

        public static int fastScrollHorizontalTrackDrawable = 0x7f0401cb;

        public static int fastScrollVerticalThumbDrawable = 0x7f0401cc;

        public static int fastScrollVerticalTrackDrawable = 0x7f0401cd;

        public static int layoutManager = 0x7f040262;

        public static int recyclerViewStyle = 0x7f040375;

        public static int reverseLayout = 0x7f04037d;

        public static int spanCount = 0x7f0403c3;

        public static int stackFromEnd = 0x7f0403c9;

        private attr() {
        }
    }

    public static final class dimen {

        public static int fastscroll_default_thickness = 0x7f0700b5;

        public static int fastscroll_margin = 0x7f0700b6;

        public static int fastscroll_minimum_range = 0x7f0700b7;

        public static int item_touch_helper_max_drag_scroll_per_frame = 0x7f0700bf;

        public static int item_touch_helper_swipe_escape_max_velocity = 0x7f0700c0;

        public static int item_touch_helper_swipe_escape_velocity = 0x7f0700c1;

        private dimen() {
        }
    }

    public static final class id {

        public static int item_touch_helper_previous_elevation = 0x7f0a010e;

        private id() {
        }
    }

    public static final class styleable {

        public static int RecyclerView_android_clipToPadding = 0x00000001;

        public static int RecyclerView_android_descendantFocusability = 0x00000002;

        public static int RecyclerView_android_orientation = 0x00000000;

        public static int RecyclerView_fastScrollEnabled = 0x00000003;

        public static int RecyclerView_fastScrollHorizontalThumbDrawable = 0x00000004;

        public static int RecyclerView_fastScrollHorizontalTrackDrawable = 0x00000005;

        public static int RecyclerView_fastScrollVerticalThumbDrawable = 0x00000006;

        public static int RecyclerView_fastScrollVerticalTrackDrawable = 0x00000007;

        public static int RecyclerView_layoutManager = 0x00000008;

        public static int RecyclerView_reverseLayout = 0x00000009;

        public static int RecyclerView_spanCount = 0x0000000a;

        public static int RecyclerView_stackFromEnd = 0x0000000b;

        public static int[] RecyclerView = { 16842948, 16842987, 16842993, 2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969186, 2130969469, 2130969539, 2130969545 };

        private styleable() {
        }
    }
}
