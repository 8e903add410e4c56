/*
 * Pairs an item definition with a held count and turns them into display text: toString gives the
 * name and count, and toDescribe lists the definition's effects as lines of Chinese text, one for
 * each positive or enabled attribute.
 */
package com.zalsavel.client;

import com.zalsavel.client.data.ItemData;

public class Item {
public int number;      // 数量
public ItemData data;

public Item(ItemData dt, int num) {
	data = dt;
	number = num;
}

public String toString() {
	// The count is shown without its sign, so -3 prints as 3.
	int num = number < 0 ? -number : number;
	return data.name + " × " + num;
}

//知道了道具的种类　然后分类讨论具体的内容
public String toDescribe()
{
	// Each line is prefixed with a newline, so the result starts with one, or stays empty when no
	// attribute applies.
	String describe="";

	if(data.type!=3){
		//给玩家用的道具
		if(data.addHpRate>0&&data.addHpValue>0){
			describe=describe+"\n生命恢复"+data.addHpRate+"%";
			describe=describe+"+"+data.addHpValue+"点";
		}else
		if(data.addHpRate>0){
			describe=describe+"\n生命恢复"+data.addHpRate+"%";
		}else
		if(data.addHpValue>0){
			describe=describe+"\n生命恢复"+data.addHpValue+"点";
		}
		if(data.addMpRate>0&&data.addMpValue>0){
			describe=describe+"\n真气恢复"+data.addMpRate+"%";
			describe=describe+"+"+data.addMpValue+"点";
		}else
		if(data.addMpRate>0){
			describe=describe+"\n真气恢复"+data.addMpRate+"%";
		}else
		if(data.addMpValue>0){
			describe=describe+"\n真气恢复"+data.addMpValue+"点";
		}
		if(data.addsp>0){
			describe=describe+"\n怒气恢复"+data.addsp+"点";
		}
		if(data.addHpMax>0){
			describe=describe+"\n提升生命最大值"+data.addHpMax+"点";
		}
		if(data.addMpMax>0){
			describe=describe+"\n提升真气最大值"+data.addMpMax+"点";
		}
		if(data.addAttack>0){
			describe=describe+"\n提升攻击"+data.addAttack+"点";
		}
		if(data.addDefend>0){
			describe=describe+"\n提升防御"+data.addDefend+"点";
		}
		if(data.addCrit>0){
			describe=describe+"\n提升暴击"+data.addCrit+"点";
		}		
		if(data.addMiss>0){	
			describe=describe+"\n提升闪避"+data.addMiss+"点";
		}
		if(data.abnormal==true){
			describe=describe+"\n解除所有异常状态";
		}
		// The no-turn-cost line appears when bRound is false.
		if(data.bRound==false){
			describe=describe+"\n不消耗回合";
		}
		if(data.flee==true){
			describe=describe+"\n逃跑所消耗道具";
		}
		if(data.relive==true){
			describe=describe+"\n复活";
		}
		
   }else{
		//装备只有属性加成的文字说明
		if(data.addHpMax>0){
			describe=describe+"\n提升生命最大值"+data.addHpMax+"点";
		}
		if(data.addMpMax>0){
			describe=describe+"\n提升真气最大值"+data.addMpMax+"点";
		}
		if(data.addAttack>0){
			describe=describe+"\n提升攻击"+data.addAttack+"点";
		}
		if(data.addDefend>0){
			describe=describe+"\n提升防御"+data.addDefend+"点";
		}
		// A non-negative SkillID is looked up through Game.getSkillData to add that skill's name.
		if(data.SkillID>=0){
			describe=describe+"\n附加技能"+Game.getSkillData(data.SkillID).name;
		}
	}
	 
	return describe;
}



}
