package com.seldelio.betterimageview;

public final class R {
	public static final class string {
		public static final int define_betterimageview = 2131099835;
		public static final int library_betterimageview_author = 2131099847;
		public static final int library_betterimageview_authorWebsite = 2131099848;
		public static final int library_betterimageview_classPath = 2131099849;
		public static final int library_betterimageview_isOpenSource = 2131099850;
		public static final int library_betterimageview_libraryDescription = 2131099851;
		public static final int library_betterimageview_libraryName = 2131099852;
		public static final int library_betterimageview_libraryVersion = 2131099853;
		public static final int library_betterimageview_libraryWebsite = 2131099854;
		public static final int library_betterimageview_licenseId = 2131099855;
		public static final int library_betterimageview_repositoryLink = 2131099856;
	}

	public static final class styleable {
		public static final int[] BetterImageView = { android.R.attr.foreground };

		public static final int BetterImageView_android_foreground = 0;
	}
}
