package com.daltedex.gamesdk;

/**
 * 万聚渠道SDK资源类
 * 
 */
public final class R {

	private R() {
	}

	/**
	 * drawable资源
	 */
	public static final class drawable {

		private drawable() {
		}

		/**
		 * 按钮背景
		 */
		public static final int daltedex_button_bg = 0x7f070106;
		
		/**
		 * 弹框背景
		 */
		public static final int daltedex_dialog_theme_bg = 0x7f070108;
		
		/**
		 * 主题背景
		 */
		public static final int daltedex_theme_bg = 0x7f07010c;
	}

	/**
	 * id资源
	 */
	public static final class id {

		private id() {
		}

		/**
		 * 进度条
		 */
		public static final int daltedex_define_circle = 0x7f080222;
		/**
		 * 提示
		 */
		public static final int daltedex_define_tips = 0x7f080223;
		/**
		 * 按钮
		 */
		public static final int daltedex_tips_bt = 0x7f080224;
		/**
		 * 内容
		 */
		public static final int daltedex_tips_content = 0x7f080225;
	}

	/**
	 * layout资源
	 */
	public static final class layout {
		
		private layout() {
		}
		
		/**
		 * 自定义Tips布局
		 */
		public static final int daltedex_layout_tips = 0x7f0b0077;
		
		/**
		 * 自定义Progress dialog布局
		 */
		public static final int daltedex_progress_dialog = 0x7f0b0078;
		
	}

	/**
	 * style资源
	 */
	public static final class style {
		
		private style() {
		}
		
		/**
		 * 主题
		 */
		public static final int theme_network = 0x7f100461;

		/**
		 * 弹框主题
		 */
		public static final int daltedex_dialog = 0x7f100462;
	}
}
