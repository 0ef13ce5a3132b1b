// Stand-in for ZzLettersSideBar (me.zhouzhuo.zzletterssidebar): base of the adapters' row holders.
package me.zhouzhuo.zzletterssidebar.viewholder;

public class BaseViewHolder {
}
