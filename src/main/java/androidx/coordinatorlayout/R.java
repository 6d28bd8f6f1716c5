package androidx.coordinatorlayout;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static int coordinatorLayoutStyle = 0x7f04012d;
        public static int keylines = 0x7f04023d;
        public static int layout_anchor = 0x7f040249;
        public static int layout_anchorGravity = 0x7f04024a;
        public static int layout_behavior = 0x7f04024b;
        public static int layout_dodgeInsetEdges = 0x7f04027c;
        public static int layout_insetEdge = 0x7f040286;
        public static int layout_keyline = 0x7f040287;
        public static int statusBarBackground = 0x7f0403e1;
    }

    public static final class id {
        private id() {}

        public static int bottom = 0x7f0a007b;
        public static int end = 0x7f0a00f5;
        public static int left = 0x7f0a014d;
        public static int none = 0x7f0a01ad;
        public static int right = 0x7f0a01f1;
        public static int start = 0x7f0a0241;
        public static int top = 0x7f0a027f;
    }

    public static final class style {
        private style() {}

        public static int Widget_Support_CoordinatorLayout = 0x7f130441;
    }

    public static final class styleable {
        private styleable() {}

        public static int[] CoordinatorLayout = {
                0x7f04023d, 0x7f0403e1,
        };
        public static int CoordinatorLayout_keylines = 0;
        public static int CoordinatorLayout_statusBarBackground = 1;

        public static int[] CoordinatorLayout_Layout = {
                0x010100b3, 0x7f040249, 0x7f04024a, 0x7f04024b, 0x7f04027c, 0x7f040286, 0x7f040287,
        };
        public static int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static int CoordinatorLayout_Layout_layout_anchor = 1;
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static int CoordinatorLayout_Layout_layout_behavior = 3;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static int CoordinatorLayout_Layout_layout_keyline = 6;
    }
}
