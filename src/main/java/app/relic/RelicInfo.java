/*
 * Holds display data for one relic: name, description lines, summary, rarity, stock and price. The
 * no-argument constructor fills placeholder values. The full constructor splits the description
 * through setDescription, which needs the name to be set first.
 */
package app.relic;

public class RelicInfo {
	private int itemId;
	private String name;
	private String lines[];
	private String summary;
	private int rarity;
	private int stock;
	private int price;

	/*
	 * 説明が登録されていない場合のデフォルト
	 * コンストラクタ
	 */
	public RelicInfo() {
		itemId = -1;
		name = "■未登録";
		lines = new String[]{"未登録"};
		summary = "未登録";
		rarity = -1;
		stock = 0;
		price = 0;
	}

	public String[] getLines() {
		return lines;
	}
		public int getPrice() {
			return price;
		}
	public String getName() {
		return name;
	}
	public int getRarity() {
		return rarity;
	}
	public int getStock() {
		return stock;
	}
	public String getSummary() {
		return summary;
	}
	public void setDescription(String str) {
		lines = new String[10];
		for (int i = 0;i < lines.length; ++i) {
			lines[i] = "";
		}

		// Ideographic spaces become ASCII spaces and ideographic commas become halfwidth ones.
		str = str.replace("\u3000", " ");
		str = str.replace("\u3001", "\uff64");

		if (str.length() == 0) {
			lines[0] = name;
			return;
		}

		char firstChar = str.charAt(0);

		if (firstChar == '@') {
			str = str.substring(1);
			String ary[] = str.split("@");
			for(int i = 0; i < ary.length; ++i) {
				if (i*2 >= lines.length) {
					break;
				}
				lines[i*2] = ary[i];
			}
		}
		else{
			lines[0] = str;
		}

	}
	public int getItemId() {
		return itemId;
	}
	public void setItemId(int itemId2) {
		itemId = itemId2;
	}
	public void setName(String name2) {
		name = name2;
	}

	public RelicInfo(int itemId2,
					String name2,
					String description2,
					String summary2,
					int rarity2,
					int stock2,
					int price2
			){
		itemId = itemId2;
		name = name2;
		setDescription(description2);
		summary = summary2;
		rarity = rarity2;
		stock = stock2;
		price = price2;
	}
}
