import React from "react"

export const Card: React.FC<any> = () => <div className="card" />
