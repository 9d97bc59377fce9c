package com.alrovo.library;

public final class R {

	public static final class attr {
		public static final int isStickNav = 0x7f010137;
		public static final int layoutManager = 0x7f010117;
		public static final int reverseLayout = 0x7f010119;
		public static final int spanCount = 0x7f010118;
		public static final int stackFromEnd = 0x7f01011a;
		public static final int stickOffset = 0x7f010138;
	}

	public static final class id {
		/**
		 * 指示器
		 */
		public static final int id_stickynavlayout_indicator = 0x7f0d0005;
		/**
		 * 内部嵌套滚动View
		 */
		public static final int id_stickynavlayout_innerscrollview = 0x7f0d0006;

		public static final int id_stickynavlayout_topview = 0x7f0d0007;
		/**
		 * 内部viewpager
		 */
		public static final int id_stickynavlayout_viewpager = 0x7f0d0008;

		public static final int item_touch_helper_previous_elevation = 0x7f0d0009;
	}

	public static final class dimen {
		public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f08006f;
	}

	public static final class string {
		public static final int app_name = 0x7f0600b0;
	}

	public static final class styleable {
		/**
		 * Attributes that can be used with a RecyclerView.
		 * <p/>
		 * <p>Includes the following attributes:</p>
		 * <p/>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #RecyclerView_android_orientation android:orientation}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RecyclerView_layoutManager com.alrovo.library:layoutManager}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RecyclerView_reverseLayout com.alrovo.library:reverseLayout}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RecyclerView_spanCount com.alrovo.library:spanCount}</code></td><td></td></tr>
		 * <tr><td><code>{@link #RecyclerView_stackFromEnd com.alrovo.library:stackFromEnd}</code></td><td></td></tr>
		 * </table>
		 *
		 * @see #RecyclerView_android_orientation
		 * @see #RecyclerView_layoutManager
		 * @see #RecyclerView_reverseLayout
		 * @see #RecyclerView_spanCount
		 * @see #RecyclerView_stackFromEnd
		 */
		public static final int[] RecyclerView = {
				0x010100c4,
				0x7f010117, 0x7f010118, 0x7f010119,
				0x7f01011a

		};
		/**
		 * <p>This symbol is the offset of the <code>{@link android.R.attr#orientation}</code>
		 * attribute's value can be found in the {@link #RecyclerView} array.
		 *
		 * @attr name android:orientation
		 */
		public static final int RecyclerView_android_orientation = 0;
		public static final int RecyclerView_layoutManager = 1;


		public static final int RecyclerView_reverseLayout = 3;
		public static final int RecyclerView_spanCount = 2;
		public static final int RecyclerView_stackFromEnd = 4;

		/**
		 * Attributes that can be used with a StickyNavLayout.
		 * <p/>
		 * <p>Includes the following attributes:</p>
		 * <p/>
		 * <table>
		 * <colgroup align="left" />
		 * <colgroup align="left" />
		 * <tr><th>Attribute</th><th>Description</th></tr>
		 * <tr><td><code>{@link #StickNavLayout_isStickNav com.alrovo.library:isStickNav}</code></td><td></td></tr>
		 * <tr><td><code>{@link #StickNavLayout_stickOffset com.alrovo.library:stickOffset}</code></td><td></td></tr>
		 * </table>
		 *
		 * @see #StickNavLayout_isStickNav
		 * @see #StickNavLayout_stickOffset
		 */
		public static final int[] StickNavLayout = {
				0x7f010137, 0x7f010138
		};
		/**
		 * <p>This symbol is the offset of the <code>{@link com.alrovo.library.R.attr#isStickNav}</code>
		 * attribute's value can be found in the {@link #StickNavLayout} array.
		 *
		 * @attr name com.alrovo.library:isStickNav
		 */
		public static final int StickNavLayout_isStickNav = 0;
		/**
		 * 下拉后置顶偏移
		 * <p/>
		 * <p>
		 * May be a reference to another resource, in the form <code>"&#64;[+][<i>package</i>:]<i>type</i>/<i>name</i></code>
		 * or a theme attribute in the form <code>"?[<i>package</i>:][<i>type</i>/]<i>name</i>"</code>
		 *
		 * @attr name com.alrovo.library:stickOffset
		 */
		public static final int StickNavLayout_stickOffset = 1;
	}
}
