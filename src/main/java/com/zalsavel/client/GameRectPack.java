/*
 * Tracks a cursor over a grid of length cells, packRank per row, with packRow rows visible.
 * handleKey moves focusIndex on key presses from Common.isKeyPressed, wrapping at the edges. cycle
 * then derives focusRow, focusRank and the visible lines from focusIndex. handleKey's left and
 * right branches read the focusRow left by the last cycle, so cycle must run after each move.
 * upDataSize changes the cell count and resets focus to 0 when the focus falls outside it.
 */
package com.zalsavel.client;

import com.zalsavel.common.Common;

public class GameRectPack
{
    int packRow;    // 框行数
    int packRank;   // 框列数
    int focusRow;   // 焦点行
    int focusRank;  // 焦点列
    int focusIndex; // 焦点序号
    int firstLine;  // 视野顶行
    int lastLine;   // 视野底行
    int length;     // 包总元素数
    int rowSize;    // 包总行数
    
    public GameRectPack(int size, int row, int rank)
    {
        this.packRow = row;
        this.packRank = rank;
        this.length = size;
        this.focusIndex = 0;
        
        // Counts only full rows: size 10 with rank 4 gives 2, so a partial last row has index
        // rowSize.
        rowSize = length / packRank;
    }
    
    public int getRow()
    {
        return packRow;
    }
    
    public int getRank()
    {
        return packRank;
    }
    
    public int getFocusIndex()
    {
        return focusIndex;
    }
    
    public int getFocusRow()
    {
        return focusRow;
    }
    
    public int getFocusRank()
    {
        return focusRank;
    }
    
    private void setFirstLine()
    {
        // packRow 3 with focusRow 5 gives firstLine 2.
        firstLine = focusRow - packRow;
        if(firstLine < 0) firstLine = 0;
    }
    
    private void setLastLine()
    {
        if(focusRow < packRow)
        {
            lastLine = packRow;
        }
        else
        {
            lastLine = focusRow;
        }
    }
    
    /**
     * 更新包总元素数
     *
     */
    public void upDataSize(int size)
    {
        length = size;
        rowSize = length / packRank;
        // Focus returns to the first cell when the list shrank below it.
        if(focusIndex >= length)
        {
            focusIndex = 0;
            if(focusIndex < 0) focusIndex = 0;
        }
    }
    
    public void cycle()
    {
        focusRow = focusIndex / packRank;
        focusRank = focusIndex % packRank;
        setFirstLine();
        setLastLine();
    }
    
    public void handleKey()
    {
        // 上
        if(Common.isKeyPressed(0, true)
           || Common.isKeyPressed(13, true))
        {
            focusIndex -= packRank;
            if(focusIndex < 0)
            {
                // Going up from the top row wraps to the last cell, or to 0 when the pack is empty.
                focusIndex = Math.max(length - 1, 0);
            }
        }
        
        // 下
        else if(Common.isKeyPressed(1, true)
                || Common.isKeyPressed(19, true))
        {
            // bfRow is the row before the move. From a full row the focus clamps to the last cell;
            // from the partial last row it wraps to 0. With length 10 and rank 4, 6 becomes 9 and
            // 9 becomes 0.
            focusIndex += packRank;
            int bfRow = (focusIndex - packRank) / packRank;
            if(bfRow < rowSize)
            {
                if(focusIndex > length - 1) focusIndex = length - 1;
            }
            else
            {
                if(focusIndex > length - 1) focusIndex = 0;
            }
        }
        
        // 左
        else if(Common.isKeyPressed(2, true)
                || Common.isKeyPressed(15, true))
        {
            focusIndex--;
            // Left wraps within the row: a full row's first column goes to its last column, e.g. 4
            // goes to 7. On the partial last row it goes to length - 1, e.g. 8 goes to 9 (0 in an
            // empty pack).
            int bfRow = (focusIndex + 1) / packRank;
            if(rowSize > focusRow)
            {
                if(bfRow > 0)
                {
                    if(focusIndex <= bfRow * packRank - 1)
                    {
                        focusIndex = (bfRow + 1) * packRank - 1;
                    }
                }
                else
                {
                    if(focusIndex < 0) focusIndex = packRank - 1;
                }
            }
            else
            {
                if(focusIndex <= bfRow * packRank - 1)
                    focusIndex = Math.max(length - 1, 0);
            }
        }
        
        // 右
        else if(Common.isKeyPressed(3, true)
                || Common.isKeyPressed(17, true))
        {
            // Right wraps within the row. With rank 4, moving right from 7 gives 4, and from 3
            // gives 0. On the partial last row, moving past the end returns to the row start: with
            // length 10, 9 goes to 8.
            focusIndex++;
            int bfRow = (focusIndex - 1) / packRank;
            if(rowSize > focusRow)
            {
                if(bfRow > 0)
                {
                    if(focusIndex > (bfRow + 1) * packRank - 1)
                    {
                        focusIndex = bfRow * packRank;
                    }
                }
                else
                {
                    if(focusIndex > packRank - 1) focusIndex = 0;
                }
            }
            else
            {
                if(focusIndex > length - 1)focusIndex = bfRow * packRank;
            }
        }
    }
}
