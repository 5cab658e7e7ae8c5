/*
 * A serializable portfolio entry with numeric type and category codes and a list of ApplicationPO
 * subitems.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.List;

public class ClientPortfolioItemPO implements Serializable
{
	public int id;
	public int clientPortfolioId;
	public int type;
	public int category;
	public String name;
	public List<ApplicationPO> subitems;
}
