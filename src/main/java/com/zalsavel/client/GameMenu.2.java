package com.zalsavel.client;

import com.zalsavel.action.ActionSet;
import com.zalsavel.client.data.EquipData;
import com.zalsavel.client.data.ItemData;
import com.zalsavel.common.ResPak;
import com.zalsavel.common.Tool;

import java.util.Vector;
import javax.microedition.lcdui.Image;

public class GameMenu {
	public ResPak resPak;
	public Image[] img_pet_option;
	public Image[] img_pet_raise;
	public ActionSet[] ShowPet;
	private Vector shopItem = new Vector();
	GameRectPack shopPack;
	private Image img_menuNameBack;
	private Image img_titleBack;
	private Image img_an;
	private Image img_an1;
	private Image img_an2;
	private ActionSet titleAs;
	private ActionSet lvAs;
	private Image img_lv;
	private Image img_lvFont;
	private Image img_itemBack;
	private Image img_equipIcon;
	private Image img_systemIcon;
	private Image img_shopSe;
	private Image img_num_w;
	private Image img_num_r;
	private Image img_num_y;
	private Image img_num_g;
	private Image img_xiegang_w;
	private Image[] img_head;
	private Image[] img_skillLv;
	private Image img_font;
	private Image img_PetYin;
	private Image img_selectIcon;
	public Image img_scrollBar;
	private Image img_skillIcon;
	private Image img_itemIcon;
	private Image img_talentTitle;
	private Image img_buyIcon;
	private Image img_taskIcon;
	private ActionSet[] roleAs1;
	byte[] Roledir;
	
	/**
	 * 该方法必须返回已经建立好店铺窗口！
	 * 否则不能进行下一步操作
	 */
	private boolean initBuyItem(byte id){
		// The list is rebuilt on every call, so entries from an earlier buy or sell screen never
		// carry over.
		shopItem.removeAllElements();
		//装备
		for(int i=0;i<Game.equipDatas.length;i++){
			EquipData eqData = Game.equipDatas[i];
			for(int j=0;j<eqData.shopID.length;j++){
				// An entry is added once per matching slot, so an id listed twice in shopID gives
				// two entries for the same equipment.
				if(eqData.shopID[j] == id){
					// Each buy entry is a new Equip built from the shared data, never an owned
					// piece.
					shopItem.addElement(new Equip(eqData));
				}
			}
		}
		//道具
		for(int i=0;i<Game.itemDatas.length;i++){
			ItemData itemData = Game.itemDatas[i];
			for(int j=0;j<itemData.shopID.length;j++){
				if(itemData.shopID[j] == id){
					// Buy entries are single items (count 1). They follow all equipment, so
					// equipment always takes the lower indices.
					shopItem.addElement(new Item(itemData,1));
				}
			}
		}
		// On an empty list shopPack keeps whatever it held before, so callers must check the
		// result before using it.
		if(!shopItem.isEmpty()){
			// The pack is sized to the list, so it must be rebuilt whenever shopItem changes
			// length.
			shopPack = new GameRectPack(shopItem.size(), 3, 6);
			return true;
		} else {
			return false;
		}
	}
	
	private boolean initSell(){
		shopItem.removeAllElements();
		// Every equipment list in the bag is offered, in bag order.
		for(int i=0;i<Game.bag.equips.length;i++){
			for(int j=0;j<Game.bag.equips[i].size();j++){
				Equip equip = (Equip)Game.bag.equips[i].elementAt(j);
				// The bag's own objects are added, not copies, so a change made through shopItem
				// acts on the bag.
				shopItem.addElement(equip);
			}
		}
		// Only the first item list of the bag is offered for sale.
		for(int i=0;i<Game.bag.items[0].size();i++){
			Item item = (Item)Game.bag.items[0].elementAt(i);
			shopItem.addElement(item);
		}
		if(!shopItem.isEmpty()){
			shopPack = new GameRectPack(shopItem.size(), 3, 6);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Loads only the images the shop screens draw. Unlike loadRes it also loads the equipment and
	 * item icons, and it skips the role, pet and level graphics.
	 */
	public void loadShopRes() {
		resPak = Game.instance.resPak;
		img_menuNameBack = resPak.loadImage("/biao"+Game.IMG_TYPE);
		img_scrollBar = resPak.loadImage("/bar"+Game.IMG_TYPE);
		//用于显示人物等级
		img_lv = resPak.loadImage("/lv2"+Game.IMG_TYPE);
		img_itemBack = resPak.loadImage("/itemback"+Game.IMG_TYPE);
		img_systemIcon = resPak.loadImage("/systemicon"+Game.IMG_TYPE);
		img_shopSe = resPak.loadImage("/shopse"+Game.IMG_TYPE);
		img_equipIcon = resPak.loadImage("/equipicon"+Game.IMG_TYPE);
		img_itemIcon = Game.instance.resPak.loadImage("/yao"+Game.IMG_TYPE);
		img_skillIcon = resPak.loadImage("/jineng"+Game.IMG_TYPE);
		img_buyIcon = resPak.loadImage("/qiandai"+Game.IMG_TYPE);
		img_taskIcon = resPak.loadImage("/zz"+Game.IMG_TYPE);
		//数字
		img_num_w = resPak.loadImage("/num_white"+Game.IMG_TYPE);
		img_num_r = resPak.loadImage("/num_red"+Game.IMG_TYPE);
		img_num_y = resPak.loadImage("/num_yellow"+Game.IMG_TYPE);
		img_num_g = resPak.loadImage("/num_green"+Game.IMG_TYPE);
		img_xiegang_w = resPak.loadImage("/xiegang_w"+Game.IMG_TYPE);
		img_font = resPak.loadImage("/wenzi"+Game.IMG_TYPE);
		img_selectIcon = resPak.loadImage("/xiaojian"+Game.IMG_TYPE);
		
		Image[] imgs = new Image[1];
		imgs[0] = resPak.loadImage("/biaoti"+Game.IMG_TYPE);
		byte[] data = resPak.getBytes("/biaoti.a2");
		// The title action set is given exactly one image.
		titleAs = ActionSet.createActionSet(data, imgs);
	}
	
	/**
	 * Loads every menu resource from the resource pack. Arrays sized by the team are fixed at this
	 * call, so a team change needs another call.
	 */
	public void loadRes(){
		resPak = Game.instance.resPak;
		img_an = resPak.loadImage("/anniu1"+Game.IMG_TYPE);
		img_an1 = resPak.loadImage("/anniu2"+Game.IMG_TYPE);
		img_an2 = resPak.loadImage("/anniu3"+Game.IMG_TYPE);
		img_PetYin = resPak.loadImage("/yin"+Game.IMG_TYPE);
		
		img_menuNameBack = resPak.loadImage("/biao"+Game.IMG_TYPE);
		img_scrollBar = resPak.loadImage("/bar"+Game.IMG_TYPE);
		img_titleBack = resPak.loadImage("/d"+Game.IMG_TYPE);//标题父对象
		//用于显示人物等级
		img_lv = resPak.loadImage("/lv2"+Game.IMG_TYPE);
		img_lvFont = resPak.loadImage("/lv3"+Game.IMG_TYPE);
		img_itemBack = resPak.loadImage("/itemback"+Game.IMG_TYPE);
		img_systemIcon = resPak.loadImage("/systemicon"+Game.IMG_TYPE);
		img_shopSe = resPak.loadImage("/shopse"+Game.IMG_TYPE);
		img_skillIcon = resPak.loadImage("/jineng"+Game.IMG_TYPE);
		img_buyIcon = resPak.loadImage("/qiandai"+Game.IMG_TYPE);
		img_taskIcon = resPak.loadImage("/zz"+Game.IMG_TYPE);
		//数字
		img_num_w = resPak.loadImage("/num_white"+Game.IMG_TYPE);
		img_num_r = resPak.loadImage("/num_red"+Game.IMG_TYPE);
		img_num_y = resPak.loadImage("/num_yellow"+Game.IMG_TYPE);
		img_num_g = resPak.loadImage("/num_green"+Game.IMG_TYPE);
		img_xiegang_w = resPak.loadImage("/xiegang_w"+Game.IMG_TYPE);
		img_font = resPak.loadImage("/wenzi"+Game.IMG_TYPE);
		img_selectIcon = resPak.loadImage("/xiaojian"+Game.IMG_TYPE);
		
		img_pet_option = new Image[6];
		for(int i=0;i<6;i++){
			img_pet_option[i] = resPak.loadImage("/pet_option"+i+Game.IMG_TYPE);			
		}
		img_pet_raise = new Image[2];
		for(int i=0;i<2;i++){
			img_pet_raise[i] = resPak.loadImage("/raise_"+i+Game.IMG_TYPE);			
		}

		// One head per team member, in team order, picked by each role's sortID.
		img_head = new Image[Game.roleTeam.size()];
		for(int i=0;i<img_head.length;i++){
			Role role = (Role)Game.roleTeam.elementAt(i);
			img_head[i] = resPak.loadImage("/rolehead_"+role.data.sortID+Game.IMG_TYPE);
		}
		
		img_skillLv = new Image[2];
		for(int i=0;i<img_skillLv.length;i++){
			img_skillLv[i] = resPak.loadImage("/x"+i+Game.IMG_TYPE);
		}
		Image[] imgs = new Image[1];
		imgs[0] = resPak.loadImage("/biaoti"+Game.IMG_TYPE);
		byte[] data = resPak.getBytes("/biaoti.a2");
		titleAs = ActionSet.createActionSet(data, imgs);
		imgs = new Image[3];
		imgs[0] = resPak.loadImage("/lv"+Game.IMG_TYPE);
		imgs[1] = resPak.loadImage("/lv1"+Game.IMG_TYPE);
		imgs[2] = resPak.loadImage("/dian"+Game.IMG_TYPE);
		data = resPak.getBytes("/lv.a2");
		lvAs = ActionSet.createActionSet(data, imgs);
		
		// A new zero-filled direction entry for each member.
		Roledir = new byte[Game.roleTeam.size()];
		roleAs1 = new ActionSet[Game.roleTeam.size()];
		Role rl;
		for(int i=0;i<Game.roleTeam.size();i++){
			rl = (Role)Game.roleTeam.elementAt(i);
			// These are the roles' own action sets, shared rather than rebuilt.
			roleAs1[i] = rl.actionSet;
		}
		ShowPet = new ActionSet[3];
		// Always the first three pet data entries, so petDatas must hold at least three. These
		// images come straight from /action/, not from the pack.
		for (int i=0;i<3;i++) {
			String[] petImgFile = Game.petDatas[i].fightImageFiles;
			Image[] petimgs = new Image[petImgFile.length];
			for(int j=0;j<petImgFile.length;j++){
				petimgs[j] = Tool.createImage("/action/"+petImgFile[j]+Game.IMG_TYPE);
			}
			String petAcFile = Game.petDatas[i].fightActionFile;
			petAcFile = "/action/" + petAcFile + ".a2";
			ShowPet[i] = ActionSet.createActionSet(petAcFile, petimgs);  
		}
	}
	
	/**
	 * Same set as loadRes, read as loose files under PAK_PATH instead of from the pack.
	 */
	public void loadResNoPak(){
		img_titleBack = Tool.createImage(Game.PAK_PATH+"d"+Game.IMG_TYPE);
		img_an = Tool.createImage(Game.PAK_PATH+"anniu1"+Game.IMG_TYPE);
		img_an1 = Tool.createImage(Game.PAK_PATH+"anniu2"+Game.IMG_TYPE);
		img_an2 = Tool.createImage(Game.PAK_PATH+"anniu3"+Game.IMG_TYPE);
		img_menuNameBack = Tool.createImage(Game.PAK_PATH+"biao"+Game.IMG_TYPE);
		img_PetYin = Tool.createImage(Game.PAK_PATH+"yin"+Game.IMG_TYPE);
		img_scrollBar = Tool.createImage(Game.PAK_PATH+"bar"+Game.IMG_TYPE);
		img_itemBack = Tool.createImage(Game.PAK_PATH+"itemback"+Game.IMG_TYPE);
		img_systemIcon = Tool.createImage(Game.PAK_PATH+"systemicon"+Game.IMG_TYPE);
		//用于显示人物等级
		img_lv = Tool.createImage(Game.PAK_PATH+"lv2"+Game.IMG_TYPE);
		img_lvFont = Tool.createImage(Game.PAK_PATH+"lv3"+Game.IMG_TYPE);
		img_shopSe = Tool.createImage(Game.PAK_PATH+"shopse"+Game.IMG_TYPE);
		img_skillIcon = Tool.createImage(Game.PAK_PATH+"jineng"+Game.IMG_TYPE);
		img_buyIcon = Tool.createImage(Game.PAK_PATH+"qiandai"+Game.IMG_TYPE);
		img_taskIcon = Tool.createImage(Game.PAK_PATH+"zz"+Game.IMG_TYPE);
		//数字
		img_num_w = Tool.createImage(Game.PAK_PATH+"num_white"+Game.IMG_TYPE);
		img_num_r = Tool.createImage(Game.PAK_PATH+"num_red"+Game.IMG_TYPE);
		img_num_y = Tool.createImage(Game.PAK_PATH+"num_yellow"+Game.IMG_TYPE);
		img_num_g = Tool.createImage(Game.PAK_PATH+"num_green"+Game.IMG_TYPE);
		img_xiegang_w = Tool.createImage(Game.PAK_PATH+"xiegang_w"+Game.IMG_TYPE);
		img_font = Tool.createImage(Game.PAK_PATH+"wenzi"+Game.IMG_TYPE);
		img_selectIcon = Tool.createImage(Game.PAK_PATH+"xiaojian"+Game.IMG_TYPE);
		
		img_pet_option = new Image[6];
		for(int i=0;i<6;i++){
			img_pet_option[i] = Tool.createImage(Game.PAK_PATH+"pet_option"+i+Game.IMG_TYPE);			
		}
		img_pet_raise = new Image[2];
		for(int i=0;i<2;i++){
			img_pet_raise[i] = Tool.createImage(Game.PAK_PATH+"raise_"+i+Game.IMG_TYPE);			
		}
		
		img_head = new Image[Game.roleTeam.size()];
		for(int i=0;i<img_head.length;i++){
			Role role = (Role)Game.roleTeam.elementAt(i);
			img_head[i] = Tool.createImage(Game.PAK_PATH+"rolehead_"+role.data.sortID+Game.IMG_TYPE);
		}
		img_skillLv = new Image[2];
		for(int i=0;i<img_skillLv.length;i++){
			img_skillLv[i] = Tool.createImage(Game.PAK_PATH+"x"+i+Game.IMG_TYPE);
		}
		Image[] imgs = new Image[1];
		imgs[0] = Tool.createImage(Game.PAK_PATH+"biaoti"+Game.IMG_TYPE);
		String titleFile = Game.PAK_PATH+"biaoti"+".a2";
		titleAs = ActionSet.createActionSet(titleFile, imgs);
		imgs = new Image[3];
		imgs[0] = Tool.createImage(Game.PAK_PATH+"lv"+Game.IMG_TYPE);
		imgs[1] = Tool.createImage(Game.PAK_PATH+"lv1"+Game.IMG_TYPE);
		imgs[2] = Tool.createImage(Game.PAK_PATH+"dian"+Game.IMG_TYPE);
		titleFile = Game.PAK_PATH+"lv"+".a2";
		lvAs = ActionSet.createActionSet(titleFile, imgs);
		
		// Only pets in bagFire get an action set here, and slots past its size stay null. More
		// than three pets in bagFire would index past this array.
		ShowPet = new ActionSet[3];
		for (int i=0;i<Game.bagFire.size();i++) {
			Pet pet = (Pet)Game.bagFire.elementAt(i);
			String[] strImgFile = pet.data.fightImageFiles;
			Image[] rimgs = new Image[strImgFile.length];
			for(int j=0;j<strImgFile.length;j++){
				rimgs[j] = Tool.createImage("/action/"+strImgFile[j]+Game.IMG_TYPE);
			}
			// The pet's sortID must be a valid index into petDatas.
			String[] petImgFile = Game.petDatas[pet.data.sortID].fightImageFiles;
			Image[] petimgs = new Image[petImgFile.length];
			for(int j=0;j<petImgFile.length;j++){
				petimgs[j] = Tool.createImage("/action/"+petImgFile[j]+Game.IMG_TYPE);
			}
			String petAcFile = Game.petDatas[pet.data.sortID].fightActionFile;
			petAcFile = "/action/" + petAcFile + ".a2";
			ShowPet[i] = ActionSet.createActionSet(petAcFile, petimgs);  
		}
		
		Roledir = new byte[Game.roleTeam.size()];
		roleAs1 = new ActionSet[Game.roleTeam.size()];
		Role rl;
		for(int i=0;i<Game.roleTeam.size();i++){
			rl = (Role)Game.roleTeam.elementAt(i);
			roleAs1[i] = rl.actionSet;
		}
	}

	/**
	 * Loads fewer shop images than loadShopRes, so the title back, equipment icon and the red,
	 * yellow and green digits stay as they were.
	 */
	public void loadShopResNoPak(){
		img_scrollBar = Tool.createImage(Game.PAK_PATH+"bar"+Game.IMG_TYPE);
		img_itemBack = Tool.createImage(Game.PAK_PATH+"itemback"+Game.IMG_TYPE);
		img_systemIcon = Tool.createImage(Game.PAK_PATH+"systemicon"+Game.IMG_TYPE);
		img_shopSe = Tool.createImage(Game.PAK_PATH+"shopse"+Game.IMG_TYPE);
		img_buyIcon = Tool.createImage(Game.PAK_PATH+"qiandai"+Game.IMG_TYPE);
		//数字
		img_num_w = Tool.createImage(Game.PAK_PATH+"num_white"+Game.IMG_TYPE);
		img_xiegang_w = Tool.createImage(Game.PAK_PATH+"xiegang_w"+Game.IMG_TYPE);
		img_font = Tool.createImage(Game.PAK_PATH+"wenzi"+Game.IMG_TYPE);
		img_selectIcon = Tool.createImage(Game.PAK_PATH+"xiaojian"+Game.IMG_TYPE);
		Image[] imgs = new Image[1];
		imgs[0] = Tool.createImage(Game.PAK_PATH+"biaoti"+Game.IMG_TYPE);
		String titleFile = Game.PAK_PATH+"biaoti"+".a2";
		titleAs = ActionSet.createActionSet(titleFile, imgs);
	}
	
	/**
	 * Drops the menu references so their images can be collected. Fields not listed here keep
	 * their images. A load method must run again before the menu is drawn.
	 */
	public void clearnRes(){
		img_menuNameBack = null;
		img_scrollBar = null;
		img_titleBack = null;
		img_itemBack = null;
		img_systemIcon = null;
		img_equipIcon = null;
		img_skillIcon = null;
		img_num_w = null;
		img_num_r = null;
		img_num_y = null;
		img_num_g = null;
		img_xiegang_w = null;
		img_font = null;
		img_selectIcon = null;
		img_talentTitle = null;
		img_head = null;
		img_skillLv = null;
		titleAs = null;
		lvAs = null;
		img_lv = null;
		img_an = null;
		img_an1 = null;
		img_an2 = null;
		img_lvFont = null;
		roleAs1 = null;
		ShowPet = null;
		img_pet_option = null;
		img_pet_raise = null;
	}
}
