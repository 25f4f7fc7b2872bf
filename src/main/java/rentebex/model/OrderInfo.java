/*
 * Plain mutable data holder for one list entry. The constructor takes icon first, then position,
 * which differs from the field order.
 */
package rentebex.model;

public class OrderInfo {

	public int position;
	public int state;
	public String icon;
	public String title;
	public String desc;
	public String extra;
	public float rating;

	public OrderInfo(String icon, int position, String title, String desc, float rating, int state, String extra) {
		this.position = position;
		this.state = state;
		this.icon = icon;
		this.title = title;
		this.rating = rating;
		this.desc = desc;
		this.extra = extra;
	}

}
