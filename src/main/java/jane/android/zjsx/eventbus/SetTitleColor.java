/*
 * Event holder that carries a title background value as a string.
 */
package jane.android.zjsx.eventbus;

public class SetTitleColor {
	private String titlebg;

	public String getTitlebg() {
		return titlebg;
	}

	public void setTitlebg(String titlebg) {
		this.titlebg = titlebg;
	}
	
}
