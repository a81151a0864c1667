package com.dalnonia.flashmemo.publiceObject;

public class PublicEnum {
	/** 本地记录的同步状态 */
	public enum ObjState {
		Add, Edit, Normal
	}

	/** 资源类型; getDesc 是 fm_media 标签 type 属性里的写法 */
	public enum ResourceType {
		IMAGE("image"), AUDIO("audio");

		private final String desc;

		ResourceType(String desc) {
			this.desc = desc;
		}

		public String getDesc() {
			return desc;
		}
	}

	/** 服务器索引的操作类型: 新增、变更、删除 */
	public enum ServerIndexsType {
		C, U, D
	}

	/** 本地修改过的笔记字段 */
	public enum UpdateFieldsAsset {
		Title, Remark, Category, IsMark, Contents
	}

	/** 本地修改过的类别字段 */
	public enum UpdateFieldsCategory {
		CategoryName, IsFirst
	}

	/** 用户参数 */
	public enum Params {
		Origin
	}

	/** 系统参数 */
	public enum SysParams {
	}

	/** 选择类别的场合 */
	public enum Type {
		ADD_ASSET, EDIT_ASSET
	}

	/** 账号类型: 闪记、新浪微博、腾讯QQ */
	public enum UserType {
		FlashMemo, Xina, QQ
	}

	public enum StoragePlatforms {
		FlashMemo
	}

	/** 列表滑动方向 */
	public enum Direction {
		UP, DOWN
	}

	/** 录音的入口 */
	public enum AudioSource {
		MAIN_SCREEN
	}

	/** 新建笔记的方式, 决定默认标题 */
	public enum ShortcutOperationType {
		CAMERA, GALLERY, AUDIO, MIXED
	}
}
