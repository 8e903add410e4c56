/*
 * Bundles an enemy definition, its drop table and an odds value, looking both definitions up
 * through Game by ID; setDrop later swaps only the drop table.
 */
package com.zalsavel.client;

import com.zalsavel.client.data.DropData;
import com.zalsavel.client.data.EnemyData;

public class Enemy
{
    public EnemyData enemyData;  // 怪物本身数据
    public DropData dropData;    // 怪物掉落数据
    public int odds;              // 出现概率
    
    public Enemy(int enemyDataID, int dropDataID, int odds)
    {
        this.enemyData = Game.getEnemyData(enemyDataID);
        this.dropData = Game.getDropData(dropDataID);
        this.odds = odds;
    }
    
    public void setDrop(int dropDataID)
    {
        this.dropData = Game.getDropData(dropDataID);
    }
}
